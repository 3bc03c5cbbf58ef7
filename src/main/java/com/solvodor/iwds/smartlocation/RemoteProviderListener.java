package com.solvodor.iwds.smartlocation;

import java.util.ArrayList;

/**
 * Listener to notify provider's status/location provider list.
 */
public interface RemoteProviderListener {
    /**
     * Notify the status of specified provider.
     * 
     * @param status True if the provider is available, false otherwise.
     * @param provider Indicate which provider want to query status.
     */
    void onProviderStatus(boolean status, String provider);
    
    /**
     * Get the available provider list.
     * 
     * @param success True if query success, false otherwise.
     * @param providers Available provider list.
     */
    void onProviderList(boolean success, ArrayList<String> providers);
}
