/*
 * Static helpers for a download screen: checking storage and network, creating a download folder
 * under external storage, and two download routines that report through a Handler. All state is
 * kept in static fields shared by every caller. fileDown1 sets fileName and fileSize and sends
 * what=1 progress, then what=-1, or what=0 when the size is unknown and what=2 on error. fileDown2
 * writes one byte range into a file and needs fileSize2 to be positive beforehand. Each range adds
 * its bytes to the shared downLoadSize total and reports it as what=10.
 */
package com.download.file;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class DownUtil {
	public static String path1 = "/down1/";
	public static String path2 = "/down2/";

	public static String fileName;
	public static int fileSize, fileSize2;
	/**
	 * Running total for fileDown2, shared by every range of every call; nothing in this class
	 * resets it.
	 */
	public static int downLoadSize;
	public static String savePath1;
	public static String savePath2;
	private static int curPosition;
	public static boolean finished = false;

	/**
	 * 检查是否插有SD卡
	 * 
	 * @return
	 */
	public static boolean isExistSdCard() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 创建下载文件夹
	 * 
	 * @return
	 */
	public static boolean creatDir(String pathNameString) {
		boolean flag = false;
		// The argument is appended to the storage root, so it needs a leading slash, as in
		// "/down1/". mkdir creates only the last folder level.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + pathNameString);
		if (!file.exists()) {
			file.mkdir();
			if (file.exists()) {
				savePath1 = file.getAbsolutePath();
				savePath2 = file.getAbsolutePath();
				flag = true;
			}
		} else {
			savePath1 = file.getAbsolutePath();
			savePath2 = file.getAbsolutePath();
			flag = true;
		}
		return flag;
	}

	// 检查网络是否连接
	public static boolean checkNet(Context context) {
		boolean flag = false;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetworkInfo = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A network type the device lacks comes back null and counts as not connected; either type
		// being connected or connecting is enough.
		if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting())
				|| (mobNetworkInfo != null && mobNetworkInfo.isConnectedOrConnecting())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 
	 * @param url_str
	 */
	// 下载方法
	public static void fileDown1(String url_str, String path,
			final Handler handler) {
		Log.v("=path=", path + "=");
		Message msgMessage = new Message();
		// fos,in,fileBuffer局部变量
		FileOutputStream fos = null;
		InputStream in = null;
		// An empty URL does nothing and sends no message.
		if (!"".equals(url_str)) {
			fileName = url_str.substring(url_str.lastIndexOf("/") + 1);
			try {
				// url对象
				URL url = new URL(url_str);
				// 建立连接(执行URL.openConnect()方法)
				URLConnection connection = url.openConnection();
				// 连接
				connection.connect();
				// 通过connection得到输入流的对象
				in = connection.getInputStream();
				// 获取连接的文件长度
				fileSize = connection.getContentLength();
				Log.v("=fileSize=", fileSize + "=");
				// An unknown (-1) or zero length sends what=0 and returns before the output file
				// is created.
				if (fileSize <= 0) {
					msgMessage.what = 0;
					handler.sendMessage(msgMessage);
					return;
				}
				// 建立文件输出流对象并连接到path文件夹下以fileName为文件名
				fos = new FileOutputStream(path + "/" + fileName);
				byte[] fileBuffer = new byte[1024];
				int availableSize = in.available();
				Log.v("=available=", availableSize + "=");
				// len代表实际写到缓冲区中的长度
				int len = 0;
				int down_len = 0;
				while ((len = in.read(fileBuffer)) != -1) {
					// 将缓冲区内容写到fos中
					fos.write(fileBuffer, 0, len);
					down_len += len;
					Message msg = new Message();
					msg.what = 1;

					// obj carries the cumulative byte count as an Integer, e.g. 3072 after three
					// full 1024-byte reads.
					msg.obj = down_len;
					handler.sendMessage(msg);
				}
				Message msg = new Message();
				msg.what = -1;
				// The completion message carries the total size as a string, e.g. "20480".
				msg.obj = fileSize + "";
				handler.sendMessage(msg);
				return;
			} catch (Exception e) {
				// Any exception sends what=2; the finally block still closes the streams.
				msgMessage.what = 2;
				handler.sendMessage(msgMessage);
			} finally {
				if (in == null && fos == null) {
				} else {
					try {
						if (fos != null)
							fos.close();
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 分段下载方法
	 * 
	 * @param url_str
	 */
	public static void fileDown2(String url_str, File file, int startPos,
			int endPos, final Handler handler) {
		InputStream in = null;
		RandomAccessFile rf = null;
		BufferedInputStream bis = null;
		try {
			URL url = new URL(url_str);
			URLConnection connection = url.openConnection();
			connection.setAllowUserInteraction(true);
			// 请求指定的字节范围
			connection.setRequestProperty("Range", "bytes=" + startPos + "-"
					+ endPos);
			in = connection.getInputStream();
			if (fileSize2 <= 0)
				return;
			rf = new RandomAccessFile(file, "rw");
			// The "rw" mode creates the file if it is missing. Seeking to startPos lets each range
			// write into its own region of the same file.
			rf.seek(startPos);
			bis = new BufferedInputStream(in);
			byte[] fileBuffer = new byte[1024];
			int len = 0;
			while ((len = in.read(fileBuffer)) != -1) {
				rf.write(fileBuffer, 0, len);
				downLoadSize += len;
				Message msg = new Message();
				msg.what = 10;
				msg.obj = downLoadSize;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Errors are only printed; no message tells the handler this range failed.
			e.printStackTrace();
		} finally {
			if (in == null && rf == null && bis == null) {
			} else {
				try {
					if (bis != null)
						bis.close();
					if (rf != null)
						rf.close();
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
