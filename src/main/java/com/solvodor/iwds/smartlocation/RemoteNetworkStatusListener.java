package com.solvodor.iwds.smartlocation;

/**
 * Listener to notify network state changed.
 */
public interface RemoteNetworkStatusListener {
    /**
     * Notify network state is changed.
     * 
     * @param state network state.
     */
    void onNetworkStatusChanged(int state);
}
