/*
 * A bound Service whose bind lifecycle drives a DataTransactor. onCreate builds the transactor
 * with the shared callback and a channel identifier. onBind starts it and returns a SpeechBinder,
 * and onUnbind stops it. onCreate must have run before onBind, since the transactor is created
 * there.
 */
package com.solvodor.iwds.smartspeech;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.DataTransactor.DataTransactResult;
import com.solvodor.iwds.datatransactor.DataTransactor.DataTransactorCallback;
import com.solvodor.iwds.utils.IwdsLog;

public class RemoteSpeechService extends Service {

	private SpeechBinder binder = new SpeechBinder();
	private DataTransactor transactor;
	/**
	 * All six callback methods are empty, so link, channel, send, file-progress and incoming-data
	 * events are ignored.
	 */
	private DataTransactorCallback callback = new DataTransactorCallback() {

		@Override
		public final void onChannelAvailable(boolean isAvailable) {

		}

		@Override
		public final void onDataArrived(Object object) {

		}

		@Override
		public final void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {

		}

		@Override
		public final void onSendFileProgress(int progress) {

		}

		@Override
		public final void onSendResult(DataTransactResult result) {

		}

		@Override
		public final void onRecvFileProgress(int progress) {

		}
	};

	private ServiceHandler handler;

	private final class SpeechBinder extends IRemoteSpeechService.Stub {
		private SpeechBinder() {

		}
	}

	@Override
	public void onCreate() {
		IwdsLog.d(this, "onCreate");
		super.onCreate();
		// The same identifier string is passed to the DataTransactor in
		// SpeechServiceProxy.initialize.
		transactor = new DataTransactor(this, callback, "c1dc19e2-17a4-0797-3333-68a0dd4bfb68");
		handler = new ServiceHandler();
	}

	@Override
	public void onDestroy() {
		IwdsLog.d(this, "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		IwdsLog.d(this, "onBind");
		// Each bind starts the transactor before the stub is handed back to the client.
		transactor.start();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		IwdsLog.d(this, "onUnbind");
		// The base implementation returns false, so onRebind is not requested for later binds.
		transactor.stop();
		return super.onUnbind(intent);
	}

	private final class ServiceHandler extends Handler {

		private ServiceHandler() {
		}

	}
}
