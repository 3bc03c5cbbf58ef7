/*
 * Provides do-nothing implementations of the watch service's listener interfaces, so a caller can
 * subclass and override only the callbacks it needs. AppManagerFragment extends the connect, app
 * and process adapters, but implements the status listener directly.
 */
package com.solvodor.watchmanager.app;

import android.content.pm.PackageStats;

import com.solvodor.iwds.common.api.ConnectFailedReason;
import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.remotedevice.RemoteApplicationInfo;
import com.solvodor.iwds.remotedevice.RemoteDeviceAppListener;
import com.solvodor.iwds.remotedevice.RemoteDeviceProcessListener;
import com.solvodor.iwds.remotedevice.RemoteDeviceStatusListener;
import com.solvodor.iwds.remotedevice.RemoteProcessInfo;
import com.solvodor.iwds.remotedevice.RemoteStorageInfo;

import java.util.List;

public class SimpleImplListener {
	/**
	 * Every method is empty, so ready signals are ignored unless a subclass overrides them.
	 */
	public static class SimpleStatusCallback implements RemoteDeviceStatusListener {

		@Override
		public void onRemoteDeviceReady(boolean isReady) {
		}

	}
	/**
	 * Only onConnected is overridden in the fragment, so disconnects and failed connections go
	 * unhandled and leave no trace there.
	 */
	public static class SimpleConnectCallback implements ServiceClient.ConnectionCallbacks {

		@Override
		public void onConnected(ServiceClient serviceClient) {
		}

		@Override
		public void onDisconnected(ServiceClient serviceClient, boolean isUnexpectedDisconnect) {
		}

		@Override
		public void onConnectFailed(ServiceClient serviceClient, ConnectFailedReason errorCode) {
		}

	}

	/**
	 * Install, storage, size and clear-data callbacks are all ignored here. The fragment overrides
	 * only the app-list and delete results.
	 */
	public static class SimpleAppCallback implements RemoteDeviceAppListener {

		@Override
		public void onRemoteAppInfoListAvailable(List<RemoteApplicationInfo> appList) {
		}

		@Override
		public void onRemoteStorageInfoAvailable(RemoteStorageInfo storageInfo) {
		}

		@Override
		public void onSendFileProgressForInstall(String packageName, int progress) {
		}

		@Override
		public void onDoneInstallApp(String packageName, int result) {
		}

		@Override
		public void onDoneDeleteApp(String packageName, int result) {
		}

        @Override
        public void onResponsePkgSizeInfo(PackageStats packageStats, int flag) {
        }

        @Override
        public void onResponseClearAppDataOrCache(String packageName, int result, int flag) {
        }

        @Override
        public void onResponseClearAllAppDataAndCache(int result, int flag,
                String packageName, int state, int errorCode) {
        }

	}

	/**
	 * The fragment overrides the running-process and kill results, while memory info stays empty.
	 */
	public static class SimpleProcessCallback implements RemoteDeviceProcessListener {

        @Override
        public void onResponseSystemMemoryInfo(long availMem, long totalMem) {
        }

        @Override
        public void onResponseRunningAppProcessInfo(List<RemoteProcessInfo> processInfoList) {
        }

        @Override
        public void onDoneKillProcess(String result) {
        }
	}
}
