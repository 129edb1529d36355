/*
 * Mutable record for one queued download, filled and updated only through plain setters. During a
 * download the handler in DownLoadManageActivity overwrites downloadSize and fileSize from each
 * progress message, and the adapter reads them back to draw the row. id has no setter and stays 0.
 */
package com.download.file.mode;

/**
 * 下载文件
 */
public class DownloadFile {

	private int id;
	private String fileName;
	private String downLoadAddress;
	private int fileSize;
	private String downloadState;
	private int downloadSize;

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownLoadAddress() {
		return downLoadAddress;
	}

	public void setDownLoadAddress(String downLoadAddress) {
		this.downLoadAddress = downLoadAddress;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}
