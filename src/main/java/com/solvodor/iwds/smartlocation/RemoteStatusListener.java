package com.solvodor.iwds.smartlocation;

/**
 * Listener to notify the service status is available or not.
 */
public interface RemoteStatusListener {
    /**
     * Notify the service status is changed.
     * 
     * @param available the status of service.
     */
    void onAvailable(boolean available);
}
