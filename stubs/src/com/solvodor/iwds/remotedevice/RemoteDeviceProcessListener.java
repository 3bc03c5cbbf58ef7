/*
 * Stand-in for the watch SDK's remote-device process callback: memory, running processes, kills.
 */
package com.solvodor.iwds.remotedevice;

import java.util.List;

public interface RemoteDeviceProcessListener {
    void onResponseSystemMemoryInfo(long availMem, long totalMem);

    void onResponseRunningAppProcessInfo(List<RemoteProcessInfo> processInfoList);

    void onDoneKillProcess(String result);
}
