/*
 * Downloads one URL, passed as the first execute argument, on a background thread into
 * path/fileName and reports through a Handler and shared preferences. The constructor stores the
 * target and handler and opens the preferences file. doInBackground then writes "size,0" under the
 * file name and streams the body in chunks, sending a what=3 message after each one.
 * onPostExecute, on the completion result, writes "size,size" and sends what=1. The record's value
 * format is "total,downloaded", so equal halves mark a finished file.
 */
package com.download.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.download.file.mode.DownloadFile;
import com.elneren.db.SqliteTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @ClassName: DownFileTask
 * @Description: 异步 下载文件Task ，线程不可重复使用执行
 */
public class DownFileTask extends AsyncTask<String, Integer, String> {

	public static SqliteTools sqlite;

	String fileName = "";

	String url = "";

	String path = "";

	/**
	 * Content length reported by the server; it is set in doInBackground and read again in
	 * onPostExecute to build the finished record.
	 */
	int fileSize;

	private boolean isFinished = false;
	Message msg;
	Handler handler;
	/**
	 * Checked before every chunk; while it is false the loop closes both streams and returns the
	 * pause result instead of writing.
	 */
	boolean isDown;

	DownloadFile downloadFile;
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	Context context;
	ProgressDialog pdialog;

	public DownFileTask(Context context, String path, String fileName,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		this.path = path;
		this.fileName = fileName;

		isDown = true;
		sp = this.context.getSharedPreferences("manman", Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		Log.i("==fileSize==", "调用了onPreExecute");
	}

	@Override
	protected void onCancelled() {
		Log.i("==fileSize==", "调用了取消操作");
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Log.i("==fileSize==", "调用了onPostExecute");
		// Only the completion result records and signals success. An empty URL also returns it
		// early with fileSize still 0, so the stored value becomes "0,0".
		if (result.equals("下载完成")) {
			Log.i("==fileSize==", "现在完成");

			editor = sp.edit();
			editor.putString(fileName, fileSize + "," + fileSize);
			editor.commit();

			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.i("==fileSize==", "调用了onProgressUpdate");
	}

	private static String getDataPath() {
		File f = new File("data/data/cn.obvato.manman/files/HSCache");
		if (!f.exists()) {
			f.mkdirs();
			f.setWritable(true);
			f.setReadable(true);
		}
		return f.getPath();
	}

	/**
	 * 下载方法
	 * 
	 * @param params params[0]为下载地址
	 * @return 下载结果
	 */
	@Override
	protected String doInBackground(String... params) {

		Log.i("params", params.length + "");
		url = params[0];
		Log.i("params", url);

		Log.i("==fileSize==", "调用了doInBackground");

		FileOutputStream fos = null;

		InputStream in = null;

		if ("".equals(url)) {
			return "下载完成";
		}

		try {
			URL fileUrl = new URL(url);
			URLConnection connection = fileUrl.openConnection();
			connection.connect();
			in = connection.getInputStream();
			// getContentLength gives -1 when the length is unknown; that and 0 both end here,
			// before the output file is created.
			fileSize = connection.getContentLength();
			if (fileSize <= 0) {
				return "文件为空";
			} else {

				editor = sp.edit();
				// Recorded before any byte is written, e.g. "20480,0", so a reader sees the total
				// while the download runs.
				editor.putString(fileName, fileSize + "," + 0);
				editor.commit();

				fos = new FileOutputStream(path + "/" + fileName);
				// Each read copies up to 10240 bytes; temp accumulates the bytes actually written,
				// e.g. 10240, 20480, 25600 for a 25600-byte file.
				byte[] fileBuffer = new byte[10 * 1024];
				int len = 0;
				// 已下载的总字节数
				int temp = 0;

				while ((len = in.read(fileBuffer)) != -1) {
					if (isDown) {

						fos.write(fileBuffer, 0, len);
						temp += len;

						// Each chunk sends what=3 with a Bundle holding fileName, temp and
						// fileSize, so the receiver can compute the fraction done.
						Message message = handler.obtainMessage();
						message.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("fileName", fileName);
						bundle.putInt("temp", temp);
						bundle.putInt("fileSize", fileSize);
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						if (!(in == null && fos == null)) {
							try {
								fos.close();
								in.close();
							} catch (Exception e) {
							}
						}
						return "暂停下载";
					}
				}

			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
			// Any failure ends with the error result, so onPostExecute neither updates the record
			// nor sends what=1.
			return "出错了";
		} finally {
			// The finally block also runs after the early returns above, closing whichever streams
			// were opened.
			if (!(in == null && fos == null)) {
				try {
					if (fos != null)
						fos.close();
					in.close();
				} catch (Exception e) {
				}
			}
		}

		// Reached when the stream hits its end; temp is not compared with fileSize.
		return "下载完成";
	}

}
