/*
 * Shows the shared download queue and starts one DownFileTask per queued file as soon as the
 * screen is created. The queue map comes from MyApplication and is copied into a list, so rows
 * keep a fixed order for the adapter. The tasks are kept in taskMap, keyed by file name. Each task
 * reports through the handler, which finds the file by name, writes its progress into the
 * DownloadFile and redraws the list. Tapping a row clears that task's isDown flag.
 */
package com.download.file;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obvato.zhongyou.R;

import com.download.file.adapter.FileAdapter;
import com.download.file.mode.DownloadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：下载队列中的文件，点击一行暂停该文件
 */
public class DownLoadManageActivity extends Activity {

	private Map<String, DownloadFile> fileMap;
	private List<DownloadFile> fileList;
	private FileAdapter fileAdapter;
	Map<String, DownFileTask> taskMap = new HashMap<String, DownFileTask>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 3 carry sizes; any other message still reaches the redraw
			// below.
			if (msg.what == 3) {
				Bundle bundle = msg.getData();
				// The key is the file name each task was built with in onCreate, so progress lands
				// on the matching DownloadFile.
				DownloadFile file = fileMap.get(bundle.getString("fileName"));
				file.setDownloadSize(bundle.getInt("temp"));
				file.setFileSize(bundle.getInt("fileSize"));
			}
			fileAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage_lay);
		fileMap = ((MyApplication) getApplication()).getFileMap();
		// A copy of the map's values in its iteration order; row positions in the adapter and the
		// click listener index this list, not the map.
		fileList = new ArrayList<DownloadFile>(fileMap.values());

		ListView listView = (ListView) findViewById(R.id.download_manage_listview);
		fileAdapter = new FileAdapter(this, fileList);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 暂停下载
				taskMap.get(fileList.get(position).getFileName()).isDown = false;
			}
		});

		// The folder is created before any task starts, because every task is given savePath1 as
		// the place to save.
		DownUtil.creatDir(DownUtil.path1);
		for (DownloadFile file : fileList) {
			DownFileTask task = new DownFileTask(this, DownUtil.savePath1,
					file.getFileName(), handler);
			taskMap.put(file.getFileName(), task);
			task.execute(file.getDownLoadAddress());
		}
	}
}
