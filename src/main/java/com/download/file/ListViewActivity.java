/*
 * Shows a fixed list of four downloadable files and a button that opens DownLoadManageActivity.
 * Tapping a row adds that file to the application-wide map, keyed by its name. onCreate must call
 * initData before initUI, because the adapter is built from fileList. fileMap is assigned after
 * the click listener is installed, which is fine because a click can only arrive after onCreate
 * returns.
 */
package com.download.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.obvato.zhongyou.R;

import com.download.file.adapter.FileAdapter;
import com.download.file.mode.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListViewActivity extends Activity {

	private ListView downListView;
	private List<DownloadFile> fileList;
	private FileAdapter downFileAdapter;
	private Button goBtn;
	private Context mContext;
	private String sdcardString = "";
	
	/**
	 * Owned by the application object, so entries added here outlive this activity and can be read
	 * by other screens.
	 */
	private Map<String, DownloadFile> fileMap;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_lay);
		initData();
		initUI();
		mContext = this;
		fileMap = ((MyApplication) getApplication()).getFileMap();
		sdcardString = getSDPath();
	}

	public void initUI() {

		goBtn = (Button) this.findViewById(R.id.goTo);
		goBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListViewActivity.this,
						DownLoadManageActivity.class);
				startActivity(intent);
			}
		});

		downListView = (ListView) findViewById(R.id.download_listview);
		downFileAdapter = new FileAdapter(this, fileList);

		downListView.setAdapter(downFileAdapter);

		downListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Keyed by file name, so tapping the same row twice replaces the entry instead of
				// adding a duplicate.
				fileMap.put(fileList.get(position).getFileName(), fileList.get(position));
			}
		});

	}

	public void initData() {
		fileList = new ArrayList<DownloadFile>();
		DownloadFile downFile01 = new DownloadFile();
		// Each file name is the percent-encoded last segment of its download address, so the two
		// stay in step.
		downFile01.setFileName("syys%2FDISC%20zwxl.flv");
		downFile01
				.setDownLoadAddress("http://files.example/syys%2FDISC%20zwxl.flv");

		DownloadFile downFile02 = new DownloadFile();
		downFile02.setFileName("video%2Fmanman%2FChristmas%2FMerryChristmas.mp4");
		downFile02
				.setDownLoadAddress("http://files.example/video%2Fmanman%2FChristmas%2FMerryChristmas.mp4");

		DownloadFile downFile03 = new DownloadFile();
		downFile03.setFileName("video%2Fmanman%2Fsyys%2Fhh.mp4");
		downFile03
				.setDownLoadAddress("http://files.example/video%2Fmanman%2Fsyys%2Fhh.mp4");

		DownloadFile downFile04 = new DownloadFile();
		downFile04.setFileName("video%2Fmanman%2Fsyys%2FB2C.mp4");
		downFile04
				.setDownLoadAddress("http://files.example/video%2Fmanman%2Fsyys%2FB2C.mp4");

		fileList.add(downFile01);
		fileList.add(downFile02);
		fileList.add(downFile03);
		fileList.add(downFile04);

	}
	
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		// Returns null when external storage is not mounted, leaving sdcardString null.
		return sdDir == null ? null : sdDir.toString();
	}

}
