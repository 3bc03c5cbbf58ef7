/*
 * Implements every FileTransactionModelCallback method with an empty body, so a subclass or
 * anonymous class can override only the events it needs. None of the methods keeps state or passes
 * anything on.
 */
package com.solvodor.watchmanager.util;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;

import java.io.File;

public class SimpleFileTransactionModelCallbackImpl implements
		FileTransactionModel.FileTransactionModelCallback {

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {

	}

	@Override
	public void onChannelAvailable(boolean available) {

	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {

	}

	@Override
	public void onFileArrived(File file) {

	}

	@Override
	public void onConfirmForReceiveFile() {

	}

	@Override
	public void onCancelForReceiveFile() {

	}

	@Override
	public void onRequestSendFile(FileInfo info) {

	}

	@Override
	public void onSendFileProgress(int progress) {

	}

	@Override
	public void onRecvFileProgress(int progress) {

	}

}
