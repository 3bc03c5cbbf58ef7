/*
 * Keeps one process-wide channel object bound to a fixed UUID and mirrors its availability into a
 * flag that callers read after a broadcast. Callers get the instance, call startTransaction, and
 * later call stopTransaction. The context given on the first getInstance call is kept and used for
 * every broadcast, and later contexts are ignored. Link changes, send results and file progress
 * are received but do nothing.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;
import android.content.Intent;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

/**
 * Process-wide singleton that tracks the theme data channel and broadcasts
 * "com.solvodor.theme.data.change" with a flag saying what happened.
 */
public class DataTransactorModel implements DataTransactor.DataTransactorCallback {

	private static DataTransactorModel instance = null;
	private static DataTransactor dataTransactor= null;
	private Context context = null;
	public static  String UUID = "635218be-c63a-11e4-af0f-000b2f579610";
	private boolean dataAvailable = false;
	public static final int DATA_ONCHANNEL_AVAILABLE = 1;
	public static final int DATA_ON_DATAARRIVED = 2;

	private DataTransactorModel(Context context) {
		this.context = context;
		if (dataTransactor == null) {
			dataTransactor = new DataTransactor(this.context, this, UUID);
		}
	}  
   
	public synchronized static DataTransactorModel getInstance(
			Context context) {
		if (instance == null) {
			instance = new DataTransactorModel(context);
		}
		return instance;
	}
	
	public void startTransaction() {
		if (dataTransactor != null) {
			dataTransactor.start();
		}
	}
	
	public void stopTransaction() {
		if (dataTransactor != null) {
			dataTransactor.stop();
		}
	}
	
	/**
	 * False until the first channel callback, then the last reported state.
	 */
	public boolean getDataAvaiable(){
		return this.dataAvailable;
	}
	
    @Override
	public void onLinkConnected(DeviceDescriptor deviceDescriptor,
			boolean isConnected) {

	}

	@Override
	public void onChannelAvailable(boolean isChannelAvailable) {
		if (isChannelAvailable) {
			this.dataAvailable = true;
		} else {
			this.dataAvailable = false;
		}
		
		// The broadcast carries only the flag and not the availability; receivers call
		// getDataAvaiable for that.
		Intent intent = new Intent();
    	intent.setAction("com.solvodor.theme.data.change");
    	intent.putExtra("flag", DATA_ONCHANNEL_AVAILABLE);
		context.sendBroadcast(intent);
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {

	}

	@Override
	public void onDataArrived(Object object) {
		// The arrived object itself is not passed on; the broadcast only signals that something
		// came.
		Intent intent = new Intent();
    	intent.setAction("com.solvodor.theme.data.change");
    	intent.putExtra("flag", DATA_ON_DATAARRIVED);
		context.sendBroadcast(intent);
		
	}

	@Override
	public void onSendFileProgress(int bytes) {

	}

	@Override
	public void onRecvFileProgress(int bytes) {

	}

}
