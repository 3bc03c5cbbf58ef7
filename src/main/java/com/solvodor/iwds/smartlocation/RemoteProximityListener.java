package com.solvodor.iwds.smartlocation;

/**
 * Listener to notify entering or exiting proximity of a registered location
 * point.
 */
public interface RemoteProximityListener {
    /**
     * Notify entering or exiting proximity of a registered location point.
     * 
     * @param status proximity status.
     */
    void onProximityAlert(int status);
}
