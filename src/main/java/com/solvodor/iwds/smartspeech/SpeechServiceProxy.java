/*
 * A lazily created, process-wide holder for a DataTransactor that uses the same identifier string
 * as RemoteSpeechService. initialize stores the context, builds the transactor and the handler.
 * start then starts the transactor, so initialize must be called first. Every callback method is
 * empty, so no incoming event is acted on.
 */
package com.solvodor.iwds.smartspeech;

import android.content.Context;
import android.os.Handler;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.DataTransactor.DataTransactResult;
import com.solvodor.iwds.datatransactor.DataTransactor.DataTransactorCallback;
import com.solvodor.iwds.utils.IwdsLog;

public class SpeechServiceProxy {

	private static SpeechServiceProxy instance;
	private Context context;
	private EventHandler handler;

	private DataTransactor transactor;
	private DataTransactorCallback callback = new DataTransactorCallback() {

		@Override
		public final void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {

		}

		@Override
		public final void onChannelAvailable(boolean isAvailable) {

		}

		@Override
		public final void onSendResult(DataTransactResult result) {

		}

		@Override
		public final void onDataArrived(Object object) {

		}

		@Override
		public final void onSendFileProgress(int progress) {

		}

		@Override
		public final void onRecvFileProgress(int progress) {

		}
	};

	private SpeechServiceProxy() {

	}

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static SpeechServiceProxy getInstance() {
		if (instance == null) {
			instance = new SpeechServiceProxy();
		}
		return instance;
	}

	public void initialize(Context context) {
		IwdsLog.i(this, "Initialize");
		this.context = context;
		transactor = new DataTransactor(this.context, callback, "c1dc19e2-17a4-0797-3333-68a0dd4bfb68");
		this.handler = new EventHandler();
	}

	/**
	 * Throws a null-reference error if initialize has not been called, because transactor is only
	 * assigned there.
	 */
	public void start() {
		IwdsLog.i(this, "start");
		transactor.start();
	}

	private final class EventHandler extends Handler {
		private EventHandler() {
		}
	}
}
