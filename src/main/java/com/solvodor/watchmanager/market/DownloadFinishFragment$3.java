package com.solvodor.watchmanager.market;

import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.remotedevice.RemoteDeviceServiceManager;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.app.SimpleImplListener;

/**
 * On service connection, obtains the manager and registers status, app and process listeners;
 * onDestroy unregisters them.
 */
final class DownloadFinishFragment$3 extends SimpleImplListener.SimpleConnectCallback {

	final DownloadFinishFragment this$0;

	DownloadFinishFragment$3(DownloadFinishFragment downloadfinishmanagerfragment) {
		super();
		this$0 = downloadfinishmanagerfragment;
	}

	@Override
	public final void onConnected(ServiceClient serviceclient) {
		// Setting this field is what enables install requests from list clicks.
		this$0.remoteDeviceManager = (RemoteDeviceServiceManager) serviceclient.getServiceManagerContext();

		this$0.remoteDeviceManager
				.registerStatusListener(new DownloadFinishFragment$3$1(this));

		this$0.remoteDeviceManager
				.registerAppListener(new DownloadFinishFragment$3$2(this));

		this$0.remoteDeviceManager
				.registerProcessListener(new SimpleImplListener.SimpleProcessCallback());

		IwdsLog.d(DownloadFinishFragment.TAG, "client connected");
	}
}
