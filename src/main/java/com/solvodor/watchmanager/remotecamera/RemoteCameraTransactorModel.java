package com.solvodor.watchmanager.remotecamera;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

/**
 * Singleton that sends single int flags to the watch on its own channel, separate from the camera
 * preview channel.
 */
public class RemoteCameraTransactorModel implements DataTransactor.DataTransactorCallback {
	/**
	 * These codes also serve as Handler and broadcast command values in PhoneCameraService.
	 */
	public static final int MSG_WATCH_EXIT_CAMERA = 16;
	public static final int MSG_WATCT_LOCK_SCREEN = 17;

	private static RemoteCameraTransactorModel instance = null;

	private Context context;
	private static DataTransactor dataTransactor = null;
	public static String UUID = "635218be-c63a-11f4-af0f-000b2f597016";
	private boolean channelAvailable = false;

	/**
	 * The context from the first call is kept for the process lifetime.
	 */
	private RemoteCameraTransactorModel(Context c) {
		context = c;
		if (dataTransactor == null) {
			dataTransactor = new DataTransactor(context, this, UUID);
		}
	}

	/**
	 * Synchronized so concurrent first calls create only one instance and one transactor.
	 */
	public static synchronized RemoteCameraTransactorModel getInstance(
			Context context) {
		if (instance == null) {
			instance = new RemoteCameraTransactorModel(context);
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
	 * While the channel is down, flags are dropped, not queued.
	 */
	public void sendFlagToWatch(int flag) {
		if (dataTransactor != null && channelAvailable) {
			dataTransactor.send(flag);
		}
	}

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {

	}

	@Override
	public void onDataArrived(Object object) {
		// do nothing
	}

	@Override
	public void onChannelAvailable(boolean available) {
		if (available) {
			channelAvailable = true;
		} else {
			channelAvailable = false;
		}
	}

	@Override
	public void onSendFileProgress(int progress) {
		// do nothing
	}

	@Override
	public void onRecvFileProgress(int progress) {
		// do nothing
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {

	}

}
