/*
 * Stand-in for the watch SDK's RemoteWeatherForecast: a city's weather for the coming days, one
 * text a day from today on.
 */
package com.solvodor.iwds.smartlocation;

import java.util.ArrayList;
import java.util.List;

public class RemoteWeatherForecast {
    private final String city;
    private final String reportTime;
    private final List<String> days = new ArrayList<String>();

    public RemoteWeatherForecast(String city, String reportTime) {
        this.city = city;
        this.reportTime = reportTime;
    }

    public String getCity() {
        return city;
    }

    public String getReportTime() {
        return reportTime;
    }
}
