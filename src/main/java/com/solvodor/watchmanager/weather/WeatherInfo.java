/*
 * Weather record extending the shared transfer type with a place id.
 */
package com.solvodor.watchmanager.weather;

import com.solvodor.iwds.datatransactor.elf.WeatherInfoArray;

public class WeatherInfo extends WeatherInfoArray.WeatherInfo {
	public String woeid;
}
