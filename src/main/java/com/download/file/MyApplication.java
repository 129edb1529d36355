/*
 * Holds the process-wide download queue and does start-up setup that other classes depend on: it
 * creates the cookie sync manager and stores the screen width in Static.
 */
package com.download.file;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.download.file.mode.DownloadFile;
import com.easemob.easeui.max.util.Static;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends Application {

	/** 下载队列：ListViewActivity 放入，DownLoadManageActivity 下载 */
	private Map<String, DownloadFile> fileMap = new LinkedHashMap<String, DownloadFile>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Connection_Params_http.removeAllCookie needs the sync manager.
		CookieSyncManager.createInstance(this);
		// CustomizeDialog sizes its window from the screen width.
		Static.windos_With_ = getResources().getDisplayMetrics().widthPixels;
	}

	public Map<String, DownloadFile> getFileMap() {
		return fileMap;
	}
}
