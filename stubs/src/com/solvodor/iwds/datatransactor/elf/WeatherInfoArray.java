/*
 * Stand-in for the watch SDK's WeatherInfoArray: the weather days sent to the watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class WeatherInfoArray implements Serializable {

    /** The days, as the watch receives them. */
    public final WeatherInfo[] data;

    public WeatherInfoArray(WeatherInfo[] data) {
        this.data = data;
    }

    public static class WeatherInfo implements Serializable {
        public String city;
        public String weather;
        public String weatherCode;
        public String date;
        public String dayOfWeek;
        public String updateTime;
        public String tempUnit;
        public int dayIndex;
        public int minimumTemp;
        public int maximumTemp;
        public int currentTemp;
    }
}
