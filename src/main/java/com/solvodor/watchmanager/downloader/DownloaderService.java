/*
 * Started-only service that runs file downloads in named queues and forwards their events to
 * listeners registered by static helpers. downloadFile registers the caller's listener, then
 * starts the service with the id, URL, path, queue name and counts as extras; onStartCommand
 * either pauses the id in its queue or builds a Downloader and enqueues it, creating the queue on
 * first use. Queues and listeners live in static maps, so they outlive any single start request;
 * listeners are keyed by queue name plus id.
 */
package com.solvodor.watchmanager.downloader;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.downloader.Downloader.DownloadListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DownloaderService extends Service {

	public static final String ID_TAG = "Id";
	public static final String URL_TAG = "Url";
	public static final String PATH_TAG = "Path";

	private static Map<String, DownloaderQueue> queues = new HashMap<String, DownloaderQueue>();

	private final static Map<String, DownloadListener> listeners = new HashMap<String, DownloadListener>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null intent check covers a restart of the service with no intent, which the default
		// start mode allows.
		int result = super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			long downloadId = intent.getLongExtra(ID_TAG, -1);
			String fileUrl = intent.getStringExtra(URL_TAG);
			String filePath = intent.getStringExtra(PATH_TAG);
			int defaultThreadCount = intent.getIntExtra("DefaultThreadCount", 1);
			int defaultRunCount = intent.getIntExtra("DefaultRunCount", 1);
			IwdsLog.d(this, "DownloaderService ---> onStartCommand --> id: " + downloadId);
			String queueName = intent.getStringExtra("QueueName");
			// Requests without a queue name go to the queue named Default, matching the register
			// helpers.
			queueName = queueName != null ? queueName : "Default";
			boolean isPause = intent.getBooleanExtra("Pause", false);
			IwdsLog.d(this, "DownloaderService ---> onStartCommand --> id: " + downloadId);
			if(isPause){
				DownloaderQueue downloaderQueue = queues.get(queueName);
				if(downloaderQueue!=null)
					downloaderQueue.cancel(downloadId);
				IwdsLog.d(this, "DownloaderService ---> pauseDownload --> id: " + downloadId);
			}else{
				// The run limit only applies when the queue is first made; later requests with
				// another defaultRunCount leave it unchanged.
				if(!queues.containsKey(queueName)){
					queues.put(queueName, new DownloaderQueue(defaultRunCount));
					IwdsLog.d(this, "DownloaderService ---> add new download queue --> id: " + downloadId + " queue name: " + queueName);
				}
				// Key example: queue Default and id 42 give Default42, the same key the register
				// helpers build.
				final String key = queueName + downloadId;
				// Looks up the registered listener at each event rather than holding it, so a
				// listener registered or removed after enqueue still takes effect; success and
				// error also drop the registration.
				DownloadListener listener = new DownloadListener() {
					
					@Override
					public void onUpdateDownloadProgress(int completeSize, int fileSize) {
						DownloadListener listener = listeners.get(key);
						if(listener != null){
							listener.onUpdateDownloadProgress(completeSize, fileSize);
						}
					}
					
					@Override
					public void onDownloadSuccess() {
						DownloadListener listener = listeners.get(key);
						if(listener != null){
							listener.onDownloadSuccess();
						}
						listeners.remove(key);
					}
					
					@Override
					public void onDownloadError(Exception e) {
						e.printStackTrace();
						DownloadListener listener = listeners.get(key);
						if(listener != null){
							listener.onDownloadError(e);
						}
						listeners.remove(key);
					}
				};
				Downloader downloader = new Downloader(this, downloadId, filePath, fileUrl, defaultThreadCount, listener); 
				queues.get(queueName).enqueue(downloader); 
				IwdsLog.d(this, "DownloaderService ---> enqueue --> id: " + downloadId + " queue name: " + queueName);
			}
		}
		return result;
	}
	
	public static void pauseDownlaod(Context context, long downloadId, String queueName){
		Intent intent = new Intent(context, DownloaderService.class);
		intent.putExtra(ID_TAG, downloadId);
		intent.putExtra("QueueName", queueName);
		intent.putExtra("Pause", true);
		context.startService(intent);
	}

	public static void downloadFile(Context context, long downloadId, String filePath, String fileUrl, DownloadListener listener ){
		downloadFile(context, downloadId, "Default", filePath, fileUrl, listener);
	}
	
	public static void downloadFile(Context context, long downloadId, String queueName, String filePath, String fileUrl, DownloadListener listener ){
		downloadFile(context, downloadId, queueName, 1, 1, filePath, fileUrl, listener);
	}
	
	/**
	 * 
	 * @param context
	 * @param downloadId
	 * @param queueName
	 * @param defaultThreadCount 用于初次下载时创建下载文件，该线程数仅用于分配下载文件大小，在队列文件下载中需另附件 defaultRunCount 参数
	 * @param defaultRunCount 仅用于队列文件下载，控制队列中同一时间的运行下载文件个数
	 * @param filePath
	 * @param fileUrl
	 * @param listener
	 */
	public static void downloadFile(Context context, long downloadId, String queueName, int defaultThreadCount, int defaultRunCount, String filePath, String fileUrl, DownloadListener listener ){
		// Registers before starting the service so the listener is in place before the download
		// can report anything.
		registerDownloadCallback(downloadId, queueName, listener);
		Intent intent = new Intent(context, DownloaderService.class);
		intent.putExtra(ID_TAG, downloadId);
		intent.putExtra(URL_TAG, fileUrl);
		intent.putExtra(PATH_TAG, filePath);
		intent.putExtra("QueueName", queueName);
		intent.putExtra("DefaultThreadCount", defaultThreadCount);
		intent.putExtra("DefaultRunCount", defaultRunCount);
		context.startService(intent);
		IwdsLog.d(DownloaderService.class.getSimpleName(), "downloadFile startService --> oooo " );
	}
	
	public static void registerDownloadCallback(long downloadId, String queueName, DownloadListener listener ){
		IwdsLog.d("DownloaderService", "DownloaderService ---> registerCallback --> id: " + downloadId + " queue name: " + queueName);
		// A null queue name maps to Default, as in onStartCommand.
		queueName = queueName == null ? "Default" : queueName;
		listeners.put((queueName + downloadId), listener);
	}
	
	public static void unregisterDownloadCallback(long downloadId, String queueName ){
		IwdsLog.d("DownloaderService", "DownloaderService ---> unregisterCallback --> id: " + downloadId + " queue name: " + queueName);
		queueName = queueName == null ? "Default" : queueName;
		listeners.remove((queueName + downloadId));
	}
	
	public static int getProgress(long downloadId, String queueName){
		// No null default here: a null queue name finds no queue and gives -1, as does an unknown
		// one.
		DownloaderQueue downloaderQueue = queues.get(queueName);
		return downloaderQueue == null ? -1 : downloaderQueue.getProgress(downloadId);
	}
}
