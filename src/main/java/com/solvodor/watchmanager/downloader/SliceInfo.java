package com.solvodor.watchmanager.downloader;

public class SliceInfo {
	/**
	 * Volatile so a change made on one thread is seen by threads polling this slice.
	 */
	public volatile boolean paused;
	public long fileId;
	public String fileUrl;
	public int start;
	public int end;
	public int block;
	public String filePath;
	public int completeSize;

	public SliceInfo(long fileId, String fileUrl, String filePath,
			int start, int end, int block, int completeSize, boolean paused) {
		this.fileId = fileId;
		this.filePath = filePath;
		this.fileUrl = fileUrl;
		this.start = start;
		this.end = end;
		this.block = block;
		this.paused = paused;
		this.completeSize = completeSize;
	}
	
	/**
	 * Not synchronized; concurrent callers on one slice can lose increments, unlike the volatile
	 * paused flag.
	 */
	public void completeSizeAdd(int add){
		this.completeSize += add;
	}
}
