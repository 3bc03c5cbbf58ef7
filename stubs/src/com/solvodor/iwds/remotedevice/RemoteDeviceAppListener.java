/*
 * Stand-in for the watch SDK's remote-device app callback: the watch's app list, app files sent
 * for install and their results, deletes, and the replies the app leaves unused.
 */
package com.solvodor.iwds.remotedevice;

import android.content.pm.PackageStats;

import java.util.List;

public interface RemoteDeviceAppListener {
    void onRemoteAppInfoListAvailable(List<RemoteApplicationInfo> appList);

    void onRemoteStorageInfoAvailable(RemoteStorageInfo storageInfo);

    void onSendFileProgressForInstall(String packageName, int progress);

    void onDoneInstallApp(String packageName, int result);

    void onDoneDeleteApp(String packageName, int result);

    void onResponsePkgSizeInfo(PackageStats packageStats, int flag);

    void onResponseClearAppDataOrCache(String packageName, int result, int flag);

    void onResponseClearAllAppDataAndCache(int result, int flag, String packageName, int state, int errorCode);
}
