/*
 * Written by one download thread and read by others, hence volatile. fileSize is the announced
 * length, -1 when unknown, and stays 0 when no 200 response came.
 */
package com.sydara.jtls.downapk;

/**
 * One file to download: from url into folder + fileName. The fields follow the download as it
 * runs; isComplete is set when it ends, whether or not every byte arrived.
 */
public class DownloadFileBean {
	public final String url;
	public final String fileName;
	public final String folder;
	public volatile boolean isComplete = false;
	public volatile int fileSize = 0;
	public volatile int downloadSize = 0;

	public DownloadFileBean(String url, String fileName, String folder) {
		this.url = url;
		this.fileName = fileName;
		this.folder = folder;
	}
}
