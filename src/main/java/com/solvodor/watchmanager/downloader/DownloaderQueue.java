/*
 * Runs queued Downloader tasks on their own threads, at most maxRunning at a time, and tracks each
 * by file id for cancel and progress lookups. Each enqueue and each finished task calls start,
 * which launches at most one waiting task, so a finish frees a slot and fills it in one step.
 */
package com.solvodor.watchmanager.downloader;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public class DownloaderQueue implements Downloader.FinishListener {
	private LinkedBlockingQueue<Downloader> queue;
	private Map<Long, Downloader> downloaders;
	private int maxRunning = 1;
	private AtomicInteger runningCount;
	
	public DownloaderQueue(){
		this(1);
	}
	
	public DownloaderQueue(int maxRunning){
		queue = new LinkedBlockingQueue<Downloader>();
		downloaders = new HashMap<Long, Downloader>();
		runningCount = new AtomicInteger(0);
		// Zero or negative falls back to one running task.
		if(maxRunning > 0){
			this.maxRunning = maxRunning;
		}
	}
	
	public boolean enqueue(Downloader downloader){
		boolean result = false;
		if(downloader != null){
			result = queue.offer(downloader);
			if(result){
				downloader.setFinishListener(this);
				synchronized (downloaders) {
					// A later downloader with the same file id replaces the earlier one here.
					downloaders.put(downloader.getFileId(), downloader);
				}
				start();
			}
		}
		return result;
	}
	
	public synchronized void start(){
		if(runningCount.get() < maxRunning){
			Downloader downloader = queue.poll();
			if(downloader != null){
				runningCount.incrementAndGet();
				new Thread(downloader).start();
			}
		}
	}

	@Override
	public void taskFinish(Downloader downloader) {
		runningCount.decrementAndGet();
		// A newer Downloader for the same id keeps its entry.
		synchronized (downloaders) {
			if(downloaders.get(downloader.getFileId()) == downloader){
				downloaders.remove(downloader.getFileId());
			}
		}
		start();
	}
	
	public void cancelAll(){
		Downloader downloader;
		synchronized (downloaders) {
			Iterator<Long> it = downloaders.keySet().iterator();
			while(it.hasNext()){
				downloader = downloaders.get(it.next());
				// Pauses every tracked downloader, waiting or running, then forgets them all, so
				// getProgress returns -1 for each.
				downloader.pause();
			}
			downloaders.clear();
		}
	}
	
	public void cancel(long id){
		Downloader downloader;
		synchronized (downloaders) {
			downloader = downloaders.get(id);
		}
		if(downloader != null){
			downloader.pause();
		}
	}
	
	public int getProgress(long id){
		Downloader downloader;
		synchronized (downloaders) {
			downloader = downloaders.get(id);
		}
		// -1 means the id is not tracked in this queue.
		return downloader != null ? downloader.getProgress() : -1;
	}
}
