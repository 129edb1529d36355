/*
 * Offers an APK upgrade and, once the user confirms, queues the download with DownloadManager. A
 * ContentObserver on the downloads URI fires on every change, and updateView then reads bytes,
 * total and status and posts them to the internal handler. That handler updates the progress text
 * and bar, and on completion installs the file and sends what=1 to the caller's handler. Cancel
 * and back before confirming unregister the observer and remove any queued download.
 */
package com.elneren.download;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvato.zhongyou.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeDialog extends Dialog{

    public UpgradeDialog(Context context, Handler handler,String u) {
        super(context, R.style.default_dialog);
        handlerui = handler;
        apkUrlInfo = u;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The observer's super(handler) reads the handler field, which is already set because
        // field initializers run before this constructor body. Its callbacks arrive on the Looper
        // of the thread that built the dialog.
        downloadObserver = new DownloadChangeObserver();
        // Observing starts here, before any download exists, so each exit path (success, cancel,
        // back) has to unregister this observer again.
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    }

    TextView content;
    ProgressBar progress_info;
	private final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	public final String apkUrlInfo ; 
	
	private DownloadManager downloadManager;
	private DownloadChangeObserver downloadObserver;
	private Handler handlerui;
	/**
	 * -1 means nothing has been queued yet; cancel and back only remove a download when the id
	 * differs.
	 */
	private long downloadId = -1;
	/**
	 * Set once the user confirms; from then on the back key is swallowed.
	 */
	private boolean isUpgradeing = false;


	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}
	}
	
	/**
	 * Receives arg1 = bytes so far, arg2 = total bytes and obj = status from updateView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("Progress:" + msg.arg1);
			System.out.println("Total:" + msg.arg2);
			int state = Integer.parseInt(msg.obj + "");
			System.out.println("State:" + state);
			// For example, 2500 of 10000 bytes gives 25.0, shown as 25%. While the total is still
			// -1 and no bytes have arrived, 0/-1 yields -0.0, which formats as "-0" and is skipped
			// below.
			double p = ((double)msg.arg1 / (double)msg.arg2)*100;
			DecimalFormat fnum = new  DecimalFormat("0");  
			progress_info.setVisibility(View.VISIBLE);
			if(!fnum.format(p).equals("-0")){
				content.setText("正在更新...("+fnum.format(p)+"%)");
				progress_info.setProgress(Integer.parseInt(fnum.format(p)));
			}
			// Completion needs both the successful status and a byte count equal to the total. The
			// observer is unregistered first so that later row changes cannot start the install
			// again.
			if (state == DownloadManager.STATUS_SUCCESSFUL && msg.arg1 == msg.arg2) {
				getContext().getContentResolver().unregisterContentObserver(downloadObserver);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = downloadManager.query(query);
				int columnCount = cursor.getColumnCount();
				String result = null;
				while (cursor.moveToNext()) {
					for (int j = 0; j < columnCount; ++j) {
						String columnName = cursor.getColumnName(j);
						String columnValue = cursor.getString(j);
						// local_uri holds the URI of the saved file; if no row supplies it, result
						// stays null and installBySystem does nothing.
						if (columnName.equals("local_uri")) {
							result = columnValue;
							break;
						}
					}
				}
				cursor.close();
				System.out.println("下载文件地址为：" + result);
				installBySystem(getContext(),result);
				// Cancel posts the same what=1, so the caller gets one message whether the upgrade
				// finished or was dropped.
				Message msgui=handlerui.obtainMessage();
				msgui.what=1;
				handlerui.sendMessage(msgui);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_dialog);
		 content = (TextView) findViewById(R.id.content);
		
		progress_info = (ProgressBar) findViewById(R.id.progress_info);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.buttonslayout).setVisibility(View.INVISIBLE);
				content.setText("正在更新...(0%)");
				progress_info.setVisibility(View.VISIBLE);
				progress_info.setProgress(0);
				download();
				isUpgradeing = true;
			}
		});
		
		// Cancel does not dismiss the dialog itself: it stops observing, removes any queued
		// download and only posts what=1 to handlerui.
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().getContentResolver().unregisterContentObserver(downloadObserver);
				if(downloadId != -1){
					downloadManager.remove(downloadId);
				}
				Message msgui=handlerui.obtainMessage();
				msgui.what=1;
				handlerui.sendMessage(msgui);
			}
		});
	}

	void download() {
		String apkUrl = "http://dev.example/school/comm/downloadApk?fileUrl="+ apkUrlInfo;
        System.out.println("下载路径＝＝"+apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// Always asks for the same file name in the public Downloads directory.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "示例应用.apk");
		downloadId = downloadManager.enqueue(request);
	}

	/**
	 * Returns {bytes so far, total bytes, status}. When no row matches the id, as with -1, the
	 * defaults -1, -1, 0 come back unchanged, and the cursor is closed even if a column lookup
	 * throws.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	public void updateView() {
		int[] bytesAndStatus = getBytesAndStatus(downloadId);
		handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is checked. During an upgrade it is consumed so the dialog stays
		// open; otherwise the observer and the download are torn down and super handles the key as
		// usual.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(isUpgradeing){
				return true;
			}else{
				getContext().getContentResolver().unregisterContentObserver(downloadObserver);
				if(downloadId != -1){
					downloadManager.remove(downloadId);
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * 安装程序入口，url是下载的文件的保存路径
	 */
	public static void installBySystem(Context context, String url) {
		if (context != null && url != null) {
			// strip the scheme prefix such as "file://" and decode the percent-encoded path
			int ind = url.indexOf(":");
			url = Uri.decode(url.subSequence(ind + 3, url.length()).toString());
			System.out.println("url is " + url);
			chmodPath("777", url);
			File file = new File(url);
			System.out.println("length=" + file.length());
			// The installer starts only when the archive's signature set equals that of the
			// running app.
			if (!hasMatchingSignature(context, file.getAbsolutePath())) {
				System.out.println("signature mismatch, install skipped");
				return;
			}
			Uri mApkURI = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets startActivity work when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(mApkURI, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * Compares signatures as sets, so order and duplicates do not matter. Missing package info, an
	 * empty archive signature list or any exception counts as no match.
	 */
	private static boolean hasMatchingSignature(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * exec does not wait for chmod to finish and ignores its exit code; only a failure to start
	 * the process is printed.
	 */
	public static void chmodPath(String authority, String path) {
		try {
			Runtime.getRuntime().exec("chmod -R " + authority + " " + path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
