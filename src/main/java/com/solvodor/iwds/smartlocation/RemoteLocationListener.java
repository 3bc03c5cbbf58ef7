package com.solvodor.iwds.smartlocation;

/**
 * Listener to notify location changed.
 */
public interface RemoteLocationListener {
    /**
     * Notify location is changed.
     * 
     * @param location Remote location.
     */
    void onLocationChanged(RemoteLocation location);
}
