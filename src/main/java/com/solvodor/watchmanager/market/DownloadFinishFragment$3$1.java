package com.solvodor.watchmanager.market;

import com.solvodor.iwds.remotedevice.RemoteDeviceStatusListener;
import com.solvodor.iwds.utils.IwdsLog;

/**
 * Records the watch's readiness on the owning fragment.
 */
final class DownloadFinishFragment$3$1 implements RemoteDeviceStatusListener {
	
	final DownloadFinishFragment$3 this$1;

	DownloadFinishFragment$3$1(DownloadFinishFragment$3 downloadfinishmanagerfragment$31) {
		super();
		this.this$1 = downloadfinishmanagerfragment$31;
	}

	@Override
	public final void onRemoteDeviceReady(boolean isReady) {

		// checkRemoteDevice reads this flag before each install request.
		this$1.this$0.remoteDeviceReady = isReady;
		IwdsLog.d(DownloadFinishFragment.TAG, (new StringBuilder("download finish --> onRemoteDeviceReady: "))
				.append(isReady).toString());
	}
}
