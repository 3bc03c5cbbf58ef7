package com.solvodor.iwds.smartlocation;

/**
 * Listener to notify weather live and forecase search result.
 */
public interface RemoteWeatherListener {
    /**
     * Notify the result of weather live search.
     * 
     * @param live RemoteWeatherLive object contain weather live info.
     */
    void onWeatherLiveSearched(RemoteWeatherLive live);
    
    /**
     * Notify the result of weather forecast search.
     * 
     * @param forecast RemoteWeatherForecast object contian weather forecast info.
     */
    void onWeatherForecastSearched(RemoteWeatherForecast forecast);
}
