/*
 * Opens local documents in another app by their file extension and keeps a folder on external
 * storage for downloads. init must run first, because getManmanAppDownloadDir returns the folder
 * it stores and openFile reads the activity it stores. openFile posts work to the UI thread, asks
 * getFileIntent for a view intent, and starts it.
 */
package org.cocos2dx.lua;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class XFilePicker {	
	
	private static XFilePicker sInstance = null;
	
	private static Cocos2dxActivity sActivity = null;
	
	private static String sManmanAppDownloadDir = null;
	
	public static XFilePicker getInstance() 
	{
		if (null == sInstance) {
			sInstance = new XFilePicker();
		}
		return sInstance;
	}
	
	public void init(Cocos2dxActivity activity)
	{
		sActivity = activity;
		
		// The path ends in a slash, so callers can append a file name directly.
		sManmanAppDownloadDir = Environment.getExternalStorageDirectory() + "/ManmanAppDownload/";
		File f = new File(sManmanAppDownloadDir);
		if (!f.exists())
			f.mkdir();
	}
	
	public static String getManmanAppDownloadDir()
	{
		return sManmanAppDownloadDir;
	}
	
	public static Intent getFileIntent(File path, String extname)
	{
		String type = null;
		// Matching is exact and case-sensitive with the leading dot, so ".PDF" or "pdf" gets no
		// type and null is returned.
		if (extname.equals(".txt")) {
			type = "text/plain";
		}
		else if (extname.equals(".docx") || extname.equals(".doc")) {
			type = "application/msword";
		}
		else if (extname.equals(".xlsx")) {
			type = "application/vnd.ms-excel";
		}
		else if (extname.equals(".pdf")) {
			type = "application/pdf";
		}
		else if (extname.equals(".ppt")) {
			type = "application/vnd.ms-powerpoint";
		}		
		
		if (null == type) {
			return null;
		}
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);			
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Starts the viewer in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(path);
			intent.setDataAndType(uri, type);
			return intent;
		}
	}
	
	public static void openFile(final String path, final String extname)
	{
		// path and extname are final so the anonymous Runnable can capture them.
		sActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				File f = new File(path);
				Intent intent = getFileIntent(f, extname);
				// Unlisted extensions, and types that no installed app opens, open nothing and
				// report no error.
				if (null != intent) {
					try {
						sActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
}
