/*
 * Runs app package downloads as a started service and keeps a saved record of each one's state.
 * Callers use the static downloadFile and pauseDownloadFile helpers, which pack the request into
 * an Intent and call startService. onStartCommand then either pauses the Downloader held for that
 * id, or creates or updates the shared DownAppListInfo record, builds a Downloader whose callbacks
 * save that record through infoOperator, and enqueues it on the static queue. Progress and status
 * changes go out as broadcasts on ACTION_PROGRESS and ACTION_STATUS_CHANGE.
 * getDownloadFileUrlAndDownload first asks the server for a file address when the id has no
 * record, and downloads only if the resulting path lies inside DONWLOAD_PATH.
 */
package com.solvodor.watchmanager.market;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.downloader.Downloader;
import com.solvodor.watchmanager.downloader.DownloaderQueue;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;
import com.solvodor.watchmanager.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") 
public class DownloadService extends Service {
    /**
     * Computed once at class load, from the external storage directory the platform reports at
     * that moment.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Every path built by getDownloadFileUrlAndDownload must resolve under this directory;
     * isInDownloadDir enforces it.
     */
    public static final String DONWLOAD_PATH = ROOT_PATH + "/1000000_JZ_Download_Dir/";
	/**
	 * Extra keys shared by the start Intent and the outgoing broadcasts, so senders and readers
	 * must use these same names.
	 */
	public static final String FILE_URL = "fileUrl";
	public static final String FILE_NAME = "fileName";
	public static final String FILE_PATH = "filePath";
	public static final String FILE_ID = "fileId";
	public static final String FILE_ICON = "fileIcon";
	public static final String FILE_PK_NAME = "packageName";
	public static final String FILE_DESCRIPTION = "description";
	/**
	 * PAUSE is both the boolean extra that marks a pause request and a status value in broadcasts;
	 * the other strings down to START are status values.
	 */
	public static final String PAUSE = "pause";
	public static final String RESUME = "resume";
	public static final String FINISH = "finish";
	public static final String ERROR = "error";
	public static final String START = "start";
	public static final String STATUS = "status";
	public static final String PROGRESS = "progress";
	public static final String BYTE_COUNT = "byteCount";
	/**
	 * DownloadingFragment registers for both of these actions.
	 */
	public static final String ACTION_PROGRESS = "com.wm.downloader.progress";
	public static final String ACTION_STATUS_CHANGE = "com.wm.downloader.statusChange";
	public static final String ACCOUNT = "guest";
	public static final String PASSWORD = "123456";
	
	
	/**
	 * Looks the record up by package name rather than id, stores status in its finish field, saves
	 * it and broadcasts FINISH for its id; nothing happens when no record exists for pkName.
	 */
	public static void changeDownloadInfoStatus(Context ctx,String pkName,String status){
		DownAppListInfo downloadInfo = DownloadInfoRepository
				.getCurrentPackageNameMap(ctx).get(pkName);
		IwdsLog.d(TAG, "pkName: "+ pkName + " status: " +"finish");
		if(downloadInfo != null){
			IwdsLog.d(TAG, "pkName: "+ pkName + " not null ---> original status: " +downloadInfo.finish );
			downloadInfo.finish = status;
			// The static operator is still null if the service has not been created in this
			// process, so it is built from the caller's context.
			if(infoOperator == null){
				infoOperator = new DownAppListInfoOperator(ctx);
			}
			infoOperator.save(downloadInfo);

			sendStatusChangeBroadcast(ctx,FINISH,downloadInfo.id);
			IwdsLog.d(TAG, "id: "+ pkName + " not null ---> status: " + downloadInfo.finish);
			
		}
	}
	
	/**
	 * Shared by the static helpers and the running service; onCreate replaces it with one bound to
	 * the service.
	 */
	static DownAppListInfoOperator infoOperator;

	protected static final String TAG = DownloadService.class.getSimpleName();


	/**
	 * Static, so queued Downloaders are not tied to one service instance; onDestroy cancels
	 * everything in it.
	 */
	public static DownloaderQueue sDownloaderQueue = new DownloaderQueue();

	/**
	 * Holds the Downloader for each id started by this service instance so a pause request can
	 * reach it; entries leave only on pause or when a new start replaces them.
	 */
	private Map<Long, Downloader> downloaderMap = new HashMap<Long, Downloader>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before onStartCommand, which relies on infoOperator and on the repository maps
		// loaded here.
		infoOperator = new DownAppListInfoOperator(this);
		DownloadInfoRepository.initDownloadMap(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// r is returned unchanged, so the restart behaviour is whatever the base Service returns.
		int r = super.onStartCommand(intent, flags, startId);
		// A null Intent, which the system can deliver when it restarts a service, is ignored.
		if(intent != null){
			// A missing id reads as 0 and is then handled like any other id.
			Long id = intent.getLongExtra(FILE_ID,0);
			boolean paused = intent.getBooleanExtra(PAUSE, false);
			if(paused){
				//暂停下载
				if(downloaderMap.containsKey(id)){
					Downloader downloader = downloaderMap.get(id);
					downloader.pause();
					downloaderMap.remove(id);
                    DownAppListInfo info = DownloadInfoRepository
                            .getCurrentDownloadInfoMap(  this).get(id);
					// "P" is saved, so the row stays paused after a restart.
					info.finish = "P";
					infoOperator.save(info);
					sendStatusChangeBroadcast(this, PAUSE,id);
				}
				
			}else {
				//开始下载
				
				String url = intent.getStringExtra(FILE_URL);
				String name = intent.getStringExtra(FILE_NAME);
				String path = intent.getStringExtra(FILE_PATH);
				String iconUrl = intent.getStringExtra(FILE_ICON);
				String pkName = intent.getStringExtra(FILE_PK_NAME);
				String description = intent.getStringExtra(FILE_DESCRIPTION);
				
				// A record is created only the first time an id is seen, and the same object is
				// put in the id map, the list and the package-name map, so a change made through
				// any one lookup shows in all three.
				if (!DownloadInfoRepository.getCurrentDownloadInfoMap(this).containsKey(id)) {
					//原先不存在
					DownAppListInfo info = new DownAppListInfo(id, 0, name, description, null, null, "N",iconUrl,pkName);
					DownloadInfoRepository.getCurrentDownloadInfoMap(this).put(id, info);
					DownloadInfoRepository.getCurrentDownloadList(this).add(info);
					DownloadInfoRepository.getCurrentPackageNameMap(this).put(pkName, info);
					infoOperator.save(info);

					sendStatusChangeBroadcast(this, START,info.id);
				}

                // From here new and known ids share one path: the Intent's path and url overwrite
                // the stored ones and status becomes "W" with a RESUME broadcast, but "W" is not
                // saved until a callback saves the record.
                final DownAppListInfo info = DownloadInfoRepository
                        .getCurrentDownloadInfoMap( this).get(id);
				info.path = path;
				info.url = url;
				info.finish = "W";
				sendStatusChangeBroadcast(this, RESUME,info.id);
				
				// The callbacks capture info itself, so they keep updating this record even after
				// the map entry is replaced.
				Downloader downloader = new Downloader(this, info.id, info.path, info.url, new Downloader.DownloadListener() {
					
					@Override
					public void onUpdateDownloadProgress(
							int byteCount,
							int progress) {
						
						// Every progress report is both broadcast and saved, so the stored
						// progress follows the latest report.
						info.progress = progress;
						Intent progressIntent = new Intent(ACTION_PROGRESS);
						progressIntent.putExtra(FILE_ID, info.id);
						progressIntent.putExtra(FILE_NAME, info.name);
						progressIntent.putExtra(PROGRESS, progress);
						progressIntent.putExtra(BYTE_COUNT, byteCount);
						
						sendBroadcast(progressIntent);
						
						infoOperator.save(info);
						

						IwdsLog.v(TAG,  "download id: " + info.name + " ---> progress: " + progress);
					}
					
					@Override
					public void onDownloadSuccess() {
						
						// Success saves "Y" first and then broadcasts FINISH.
						info.finish = "Y";

						infoOperator.save(info);
						
						sendStatusChangeBroadcast(DownloadService.this, FINISH,info.id);
					}
					
					@Override
					public void onDownloadError(Exception e) {
						e.printStackTrace();
						// The ERROR broadcast goes out before the record is set to "E" and saved.
						sendStatusChangeBroadcast(DownloadService.this, ERROR,info.id);
						info.finish = "E";
						infoOperator.save(info);
					}
				});
				
				// This hook sets status back to "N", saves it and broadcasts RESUME a second time.
				downloader.setPreDownload(new Downloader.PreDownload() {
					
					@Override
					public void onPreDownload() {
						info.finish = "N";
						infoOperator.save(info);
						sendStatusChangeBroadcast(DownloadService.this, RESUME,info.id);
					}
				});

				// A second start for the same id replaces the map entry; the older Downloader, still
				// queued or running, is paused and the new one goes on from its break points.
				Downloader older = downloaderMap.put(info.id, downloader);
				if (older != null) {
					older.pause();
				}

				// Nothing here starts the Downloader directly; it runs when the static queue takes
				// it.
				sDownloaderQueue.enqueue(downloader);
			}
		}

		return r;
	}

	@Override
	public void onDestroy() {
		// Cancels every queued Downloader, including those from earlier requests; records keep
		// their last saved status.
		sDownloaderQueue.cancelAll();
		super.onDestroy();
	}

	/**
	 * An id that already has a record restarts from the stored url and path without contacting the
	 * server; otherwise the server reply supplies the address and the file is named from it.
	 */
	public static void getDownloadFileUrlAndDownload(final Context context,final AppInfo appInfo,Request.Listener<String> listener,final Request.ErrorListener errorListener){
		if(DownloadInfoRepository.getCurrentDownloadInfoMap(context).containsKey(appInfo.id)){
            DownAppListInfo downloadInfo = DownloadInfoRepository
                    .getCurrentDownloadInfoMap( context).get(appInfo.id);
			downloadFile(context, downloadInfo);
		}else {
			String url = AppGetter.getDownloadAppUrl(appInfo.id,ACCOUNT,PASSWORD);
			new StringRequest(context, url, new Request.Listener<String>(){
				@Override
				public void onResponse(String result) {
					String address = null;
					try{
						JSONObject jsObject = new JSONObject(result);
						address = jsObject.getString("addr");
					}catch(JSONException e){
						e.printStackTrace();
						if(errorListener != null){
							errorListener.onErrorResponse(e);
						}
						return;
					}
					
					if(address == null){
						if(errorListener != null){
							errorListener.onErrorResponse(new IOException("address parse error!"));
						}
					}else {
						// Whatever getNameByUrl returns is appended to DONWLOAD_PATH; a name with
						// ".." segments that climb out of the directory is rejected by the check
						// below.
						String path = DONWLOAD_PATH+Utils.getNameByUrl(address);
						if(isInDownloadDir(path)){
							downloadFile(context, appInfo, address, path);
						}else if(errorListener != null){
							errorListener.onErrorResponse(new IOException("invalid file name: " + address));
						}
					}
				}
			},errorListener).start();
		}
	}
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The added separator is
	 * needed because canonical paths drop the trailing slash; it stops a sibling such as
	 * "<dir>X/a.apk" from matching by prefix, and the directory itself also fails. Example:
	 * "<dir>/../a.apk" becomes "<parent>/a.apk" and is refused.
	 */
	private static boolean isInDownloadDir(String path){
		try{
			String base = new File(DONWLOAD_PATH).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}

    /**
     * continue download file
     */
	public static void resumeDownloadFile(Context context ,DownAppListInfo downloadInfo){
		// Same as downloadFile with the record; onStartCommand treats it as a resume because the
		// id is already known.
		downloadFile(context, downloadInfo);
	}

    /**
     * start down
     */
	public static void downloadFile(Context context,AppInfo appInfo, String url ,String path){
		downloadFile(context, appInfo.id,appInfo.name, appInfo.description, appInfo.icon ,url ,path,appInfo.packageName );
	}

    /**
     * start down
     */
	public static void downloadFile(Context context,DownAppListInfo downloadInfo){
		downloadFile(context, downloadInfo.id, downloadInfo.name, downloadInfo.description,downloadInfo.iconUrl ,downloadInfo.url ,downloadInfo.path,downloadInfo.pkName );
	}

    /**
     * start down
     */
	public static void downloadFile(Context context, long id, String name,String description,String iconUrl, String url, 
			String filePath,String pkName) {
		// Only packs extras and starts the service; without the PAUSE extra the service reads it
		// as a start request, and the download begins later in onStartCommand.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(FILE_ID, id);
		intent.putExtra(FILE_NAME, name);
		
		intent.putExtra(FILE_ICON, iconUrl);
		intent.putExtra(FILE_PK_NAME, pkName);
		intent.putExtra(FILE_URL, url);
		intent.putExtra(FILE_PATH, filePath);
		intent.putExtra(FILE_DESCRIPTION, description);
		context.startService(intent);
		IwdsLog.d(DownAdapter.TAG, "downloadFile ---> iconUrl: " + iconUrl);
	}
	
	/**
	 * stop down
	 */
	public static void pauseDownloadFile(Context context,long id){
		// Carries only the id and PAUSE set to true; the service pauses only a Downloader it holds
		// for that id.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(FILE_ID, id);
		intent.putExtra(PAUSE, true);
		context.startService(intent);
	}

    /**
     *send message download status
     */
	public static void sendStatusChangeBroadcast(Context ctx,String status,long id){
		// Status broadcasts carry only the id and the status string, with no name or progress.
		Intent intent = new Intent(ACTION_STATUS_CHANGE);
		intent.putExtra(FILE_ID, id);
		intent.putExtra(STATUS, status);
		ctx.sendBroadcast(intent);
	}
	

}
