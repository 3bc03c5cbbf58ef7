/*
 * Downloads the remaining byte range of one slice over HTTP and writes it at the matching offset
 * of the local file, adding each chunk to the slice and the listener. Failures are stored in
 * mException instead of thrown, so the owner checks it after the thread ends.
 */
package com.solvodor.watchmanager.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行切片下载
 *
 */
public class DownloadThread extends Thread {
	private SliceInfo si;
	private Listener listener;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private RandomAccessFile file;

	public Exception mException;

	public DownloadThread(SliceInfo si, Listener listener) {
		this.si = si;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			if(si.paused){
				return;
			}
			URL url = new URL(si.fileUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			Downloader.setConnectionOtherParameter(connection);
			// The range is inclusive and skips bytes already done: start 0, completeSize 300, end
			// 999 asks for bytes=300-999 and the write begins at offset 300.
			connection.setRequestProperty("Range", "bytes=" + (si.start + si.completeSize) + "-" +si.end);
			int responseCode = connection.getResponseCode();
			// Only 206 Partial Content is accepted; a full 200 reply is treated as an error.
			if (HttpURLConnection.HTTP_PARTIAL == responseCode) {
				inputStream = connection.getInputStream();
				file = new RandomAccessFile(si.filePath, "rwd");
				file.seek(si.start + si.completeSize);
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = inputStream.read(buffer)) != -1) {
					// Pause is checked before and after each write, so a pause never leaves
					// completeSize counting bytes that were not written.
					if(si.paused){
						break;
					}
					file.write(buffer, 0, length);
					si.completeSizeAdd(length);
					if(listener != null){
						listener.updateCompleteSize(length);
					}
					if(si.paused){
						break;
					}
				}
			}else{
				throw new IOException("responseCode Exception: " + responseCode);
			}
		} catch (Exception e) {
			mException = e;
			e.printStackTrace();
		} finally {
			try {
				if(connection != null)
				connection.disconnect();
				if(inputStream != null)
					inputStream.close();
				if(file != null)
					file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切片数据更新监听器
	 *
	 */
	public static interface Listener {
		void updateCompleteSize(int completeSize);
	}
}
