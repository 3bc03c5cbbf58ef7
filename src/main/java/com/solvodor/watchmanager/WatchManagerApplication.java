/*
 * Process-wide setup: initializes the image loader, starts the device link model with this object
 * registered for its callbacks, then starts the phone-side services and the weather, file and
 * data-transactor models. The link state arrives through onLinkConnected and is read back by
 * isConnected. unbond opens a one-off service client whose only job is to call unbond on the
 * connection service and then disconnect.
 */
package com.solvodor.watchmanager;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvodor.iwds.common.api.ConnectFailedReason;
import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.uniconnect.ConnectionServiceManager;
import com.solvodor.watchmanager.contact.CalllogService;
import com.solvodor.watchmanager.contact.ContactSyncService;
import com.solvodor.watchmanager.contact.PhoneService;
import com.solvodor.watchmanager.contact.SmsService;
import com.solvodor.watchmanager.device.DeviceInfo;
import com.solvodor.watchmanager.device.DeviceModel;
import com.solvodor.watchmanager.health.HealthExerciseService;
import com.solvodor.watchmanager.music.RemoteMusicService;
import com.solvodor.watchmanager.ota.OtaModel;
import com.solvodor.watchmanager.remotecamera.PhoneCameraService;
import com.solvodor.watchmanager.theme.DataTransactorModel;
import com.solvodor.watchmanager.theme.FileModel;
import com.solvodor.watchmanager.weather.WeatherModel;

import java.util.List;

/**
 * Starts what runs in the background and keeps whether the watch link is up.
 */
public class WatchManagerApplication extends Application implements DeviceModel.DeviceModelCallback {

	/**
	 * volatile makes the link callback's write visible to readers on other threads.
	 */
	private volatile boolean connected;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DeviceModel deviceModel = DeviceModel.getInstance(this);
		// The callback is registered before the transaction starts, so this object is already
		// listening when the model begins.
		deviceModel.registCallback(this);
		deviceModel.startTransaction();
		startService(new Intent(this, PhoneCameraService.class));
		// Only the instance is created; unlike the models below, no startTransaction is called on
		// it.
		OtaModel.getInstance(this);
		startService(new Intent(this, HealthExerciseService.class));
		startService(new Intent(this, RemoteMusicService.class));
		startService(new Intent(this, ContactSyncService.class));
		startService(new Intent(this, SmsService.class));
		startService(new Intent(this, CalllogService.class));
		startService(new Intent(this, PhoneService.class));
		WeatherModel.getInstance(this).startTransaction();
		FileModel.getInstance(this).startTransaction();
		DataTransactorModel.getInstance(this).startTransaction();
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public void onLinkConnected(boolean isConnected) {
		connected = isConnected;
	}

	/**
	 * Local device data results are not used at the application level, so both of these callbacks
	 * are empty.
	 */
	@Override
	public void onLocalDataSuccess(List<DeviceInfo> infos, int requestCode) {
	}

	@Override
	public void onLocalDataFailed(int requestCode) {
	}

	/**
	 * Asks the link to forget the watch; returns when that is done. Called off the main thread.
	 */
	public void unbond() {
		// The client is kept in no field; it is reached again only through these callbacks.
		new ServiceClient(this, "service_connection", new ServiceClient.ConnectionCallbacks() {
			@Override
			public void onConnected(ServiceClient client) {
				((ConnectionServiceManager) client.getServiceManagerContext()).unbond();
				// Disconnecting right after the request ends the one-off connection; a failed
				// connection is ignored, so unbond then has no effect and reports nothing.
				client.disconnect();
			}

			@Override
			public void onDisconnected(ServiceClient client, boolean unexpected) {
			}

			@Override
			public void onConnectFailed(ServiceClient client, ConnectFailedReason reason) {
			}
		}).connect();
	}
}
