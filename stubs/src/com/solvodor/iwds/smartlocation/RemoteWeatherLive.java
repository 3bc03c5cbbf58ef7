/*
 * Stand-in for the watch SDK's RemoteWeatherLive: the weather now in a city.
 */
package com.solvodor.iwds.smartlocation;

public class RemoteWeatherLive {
    private final String city;
    private final String weather;
    private final String temperature;
    private final String reportTime;

    public RemoteWeatherLive(String city, String weather, String temperature, String reportTime) {
        this.city = city;
        this.weather = weather;
        this.temperature = temperature;
        this.reportTime = reportTime;
    }

    public String getCity() {
        return city;
    }

    public String getReportTime() {
        return reportTime;
    }
}
