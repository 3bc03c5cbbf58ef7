/*
 * Downloads one URL into a file by byte ranges: download() loads saved slices from DownloadInfoDB
 * or, when none exist or the file is gone, sizes the file and splits it, then starts one
 * DownloadThread per unfinished slice and waits for all. Progress from the threads goes through
 * the synchronized reportProgress into DownloadInfo and the listener. When every byte is in, the
 * saved slices are removed and success is reported; otherwise they are saved again so a later run
 * resumes, and an error is raised unless pause() caused the stop.
 */
package com.solvodor.watchmanager.downloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one file: the first time it sizes the file on disk and splits it into one slice per
 * thread; break points are kept in DownloadInfoDB, so a paused or failed download goes on from
 * where it stopped. Each slice runs in a DownloadThread with a Range request.
 */
public class Downloader implements Runnable {

	public static interface DownloadListener {
		void onUpdateDownloadProgress(int completeSize, int progress);

		void onDownloadSuccess();

		void onDownloadError(Exception e);
	}

	public static interface PreDownload {
		void onPreDownload();
	}

	public static interface FinishListener {
		void taskFinish(Downloader downloader);
	}

	private final DownloadInfoDB db;
	private final int threadCount;
	private final DownloadListener listener;
	private PreDownload preDownload;
	private FinishListener finishListener;
	private final DownloadInfo info = new DownloadInfo();
	/**
	 * Read in run() outside the lock, so volatile makes a pause from another thread visible there.
	 */
	private volatile boolean paused;

	public Downloader(Context context, long fileId, String filePath, String fileUrl, DownloadListener listener) {
		this(context, fileId, filePath, fileUrl, 1, listener);
	}

	public Downloader(Context context, long fileId, String filePath, String fileUrl, int threadCount,
			DownloadListener listener) {
		db = new DownloadInfoDB(context);
		info.fileId = fileId;
		info.filePath = filePath;
		info.fileUrl = fileUrl;
		// A count of zero or less is raised to 1, so the slice split never divides by zero.
		this.threadCount = Math.max(1, threadCount);
		this.listener = listener;
	}

	public static void setConnectionOtherParameter(HttpURLConnection connection) {
		connection.setReadTimeout(5 * 1000);
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Accept-Encoding", "identity");
	}

	public void setPreDownload(PreDownload preDownload) {
		this.preDownload = preDownload;
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public long getFileId() {
		return info.fileId;
	}

	public int getProgress() {
		return info.progress;
	}

	/** Stops the slices after the buffer in hand; the break points are kept. */
	public synchronized void pause() {
		// Set even before the slices exist; download() copies it into each slice when it loads
		// them, under the same lock.
		paused = true;
		List<SliceInfo> slices = info.sliceList;
		if (slices != null) {
			for (SliceInfo slice : slices) {
				slice.paused = true;
			}
		}
	}

	@Override
	public void run() {
		try {
			if (!paused) {
				if (preDownload != null) {
					preDownload.onPreDownload();
				}
				download();
			}
		} catch (Exception e) {
			listener.onDownloadError(e);
		} finally {
			if (finishListener != null) {
				finishListener.taskFinish(this);
			}
		}
	}

	private void download() throws Exception {
		File file = new File(info.filePath);
		List<SliceInfo> slices = db.getBreakPointInfo(info.fileId, info.fileUrl, info.filePath);
		if (slices == null || !file.exists()) {
			slices = createFile(file);
		}
		synchronized (this) {
			info.sliceList = slices;
			for (SliceInfo slice : slices) {
				// Slice ends are inclusive, hence the +1: a slice 0..99 adds 100 bytes.
				info.fileSize += slice.end - slice.start + 1;
				slice.paused = paused;
			}
			info.addCompleteSize(sum(slices));
		}

		List<DownloadThread> threads = new ArrayList<DownloadThread>();
		for (SliceInfo slice : slices) {
			// A slice is unfinished while start + completeSize <= end; for 0..99 with 100 bytes
			// done, 0 + 100 > 99, so no thread starts for it.
			if (slice.start + slice.completeSize <= slice.end) {
				DownloadThread thread = new DownloadThread(slice, new DownloadThread.Listener() {
					@Override
					public void updateCompleteSize(int completeSize) {
						reportProgress(completeSize);
					}
				});
				threads.add(thread);
				thread.start();
			}
		}
		Exception error = null;
		// Every thread is joined before the result is judged; when several fail, the last one's
		// exception is kept.
		for (DownloadThread thread : threads) {
			thread.join();
			if (thread.mException != null) {
				error = thread.mException;
			}
		}
		// Success is judged by bytes alone: once all bytes are in, a thread's exception is not
		// reported.
		if (sum(slices) == info.fileSize) {
			db.removeBreakPointInfo(info.fileId);
			listener.onDownloadSuccess();
		} else {
			db.saveBreakPointInfo(info.fileId, slices);
			if (error != null) {
				throw error;
			} else if (!paused) {
				// A short transfer with no exception and no pause still counts as a failure.
				throw new IOException("transfer ended early");
			}
		}
	}

	private synchronized void reportProgress(int completeSize) {
		int before = info.progress;
		info.addCompleteSize(completeSize);
		// The listener hears only when info.progress changes, not for every buffer.
		if (info.progress != before) {
			listener.onUpdateDownloadProgress(info.completeSize, info.progress);
		}
	}

	/** Sizes the file as the server gives it and splits it into one slice per thread. */
	private List<SliceInfo> createFile(File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(info.fileUrl).openConnection();
		connection.setConnectTimeout(5 * 1000);
		setConnectionOtherParameter(connection);
		int size;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("responseCode Exception: " + connection.getResponseCode());
			}
			size = connection.getContentLength();
		} finally {
			connection.disconnect();
		}
		// getContentLength returns -1 when the length is unknown, and the range split needs a
		// size.
		if (size <= 0) {
			throw new IOException("unknown file size");
		}
		file.getParentFile().mkdirs();
		// The file gets its full length up front so each thread can write its range at its own
		// offset.
		RandomAccessFile raf = new RandomAccessFile(file, "rwd");
		raf.setLength(size);
		raf.close();
		List<SliceInfo> slices = new ArrayList<SliceInfo>();
		// Ceiling division: size 10 with 3 threads gives block 4 and slices 0..3, 4..7 and 8..9,
		// the last clipped by min.
		int block = (size + threadCount - 1) / threadCount;
		for (int start = 0; start < size; start += block) {
			slices.add(new SliceInfo(info.fileId, info.fileUrl, info.filePath, start,
					Math.min(start + block, size) - 1, block, 0, false));
		}
		db.saveBreakPointInfo(info.fileId, slices);
		return slices;
	}

	private static int sum(List<SliceInfo> slices) {
		int sum = 0;
		for (SliceInfo slice : slices) {
			sum += slice.completeSize;
		}
		return sum;
	}
}
