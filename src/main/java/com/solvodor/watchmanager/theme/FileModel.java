/*
 * Holds one process-wide file-transfer channel on a fixed UUID and turns its callbacks into
 * broadcasts whose "flag" extra is 0, 1 or 2. A caller gets the instance, starts the transaction,
 * then calls sendFileToWatch with a path. Progress and failed results come back as broadcasts, and
 * getChannelAvaiable reports the last channel state. The context from the first getInstance call
 * is kept for all broadcasts. Incoming file requests, confirmations, cancellations and arrivals
 * are accepted but ignored.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;
import android.content.Intent;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Process-wide singleton that sends theme files to the watch and reports through
 * "com.solvodor.theme.control.change" broadcasts with a flag extra.
 */
public class FileModel implements FileTransactionModel.FileTransactionModelCallback {

	private static FileModel instance = null;
	private static FileTransactionModel fileTransactionModel = null;
	private Context context = null;
	/**
	 * Identifies this channel; it differs from the UUID of the theme data channel.
	 */
	public static final String UUID = "a1dc19e2-17a4-0797-9362-68a0dd4bfb68";
	private boolean channelAvailable;
	
	public static final int CHANNEL_AVAIABLE_COMAND = 0;
	public static final int ON_SENDFILEPROGRESS = 1;
	public static final int ON_SEND_RESULT = 2;
	
	private FileModel(Context context) {
		this.context = context;
		if (fileTransactionModel == null) {
			fileTransactionModel = new FileTransactionModel(this.context, this, UUID);
		}
	}
	
	public synchronized static FileModel getInstance(
			Context context) {
		if (instance == null) {
			instance = new FileModel(context);
		}

		return instance;
	}
	
	public void startTransaction() {
		if (fileTransactionModel != null) {
			fileTransactionModel.start();
		}
	}
	
	public void stopTransaction() {
		if (fileTransactionModel != null){
			fileTransactionModel.stop();
		}
	}
	
	public void sendFileToWatch(String filePath){
		try {
			// A missing file only prints a stack trace; no broadcast follows, so listeners see
			// neither progress nor a result.
			fileTransactionModel.requestSendFile(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * False until the first channel callback, then the last reported state.
	 */
	public boolean getChannelAvaiable(){
		return channelAvailable;
	}

    @Override
	public void onRequestSendFile(FileInfo fileInfo) {

	}

	@Override
	public void onConfirmForReceiveFile() {

	}

	@Override
	public void onCancelForReceiveFile() {

	}

	@Override
	public void onLinkConnected(DeviceDescriptor deviceDescriptor,
			boolean isConnected) {

	}

	@Override
	public void onChannelAvailable(boolean isChannelAvailable) {
		if (isChannelAvailable) {
			channelAvailable = true;
		} else {
			channelAvailable = false;
		}
		
		// Sent on both gain and loss of the channel; receivers read getChannelAvaiable to tell
		// which.
		Intent intentComand = new Intent();
		intentComand.setAction("com.solvodor.theme.control.change");
		intentComand.putExtra("flag", CHANNEL_AVAIABLE_COMAND);
		context.sendBroadcast(intentComand);
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {
		// Only a non-zero result code is broadcast, and the code itself is not attached; a zero
		// code sends nothing.
		if (result.getResultCode() != 0){
			Intent intent = new Intent();
			intent.setAction("com.solvodor.theme.control.change");
			intent.putExtra("flag", ON_SEND_RESULT);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onFileArrived(File file) {

	}

	@Override
	public void onSendFileProgress(int bytes) {
		Intent intent = new Intent();
		intent.setAction("com.solvodor.theme.control.change");
		intent.putExtra("flag", ON_SENDFILEPROGRESS);
		// The "progress" extra holds the byte count exactly as the transfer model reports it.
		intent.putExtra("progress",bytes);
		context.sendBroadcast(intent);
	}

	@Override
	public void onRecvFileProgress(int bytes) {

	}

}
