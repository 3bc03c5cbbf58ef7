/*
 * Stand-in for the watch SDK's WeatherInfoArray: the weather days sent to the watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class WeatherInfoArray implements Serializable {

    public static class WeatherInfo implements Serializable {
        public String city;
        public String weather;
        public String weatherCode;
        public String date;
        public String tempUnit;
        public int minimumTemp;
        public int maximumTemp;
        public int currentTemp;
    }
}
