/*
 * Stand-in for the watch SDK's remote-device status callback: whether the watch can take requests.
 */
package com.solvodor.iwds.remotedevice;

public interface RemoteDeviceStatusListener {
    void onRemoteDeviceReady(boolean isReady);
}
