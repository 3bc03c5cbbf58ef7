/*
 * Holds one download's file, URL, byte totals and slices, with progress kept as a whole
 * percentage.
 */
package com.solvodor.watchmanager.downloader;

import java.util.List;

public class DownloadInfo {
	public int fileSize;
	public String filePath;
	public String fileUrl;
	public long fileId;
	public int completeSize;
	public int progress = 0;
	public List<SliceInfo> sliceList;

	public void addCompleteSize(int completeSize) {
		this.completeSize += completeSize;
		// Percent truncates: 1023 of 2048 bytes gives 49.
		progress = (int) ((float) this.completeSize / fileSize * 100);
	}
}
