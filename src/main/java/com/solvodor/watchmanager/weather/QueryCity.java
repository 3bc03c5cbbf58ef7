/*
 * Plain holder for a city lookup result, with public string fields and no logic.
 */
package com.solvodor.watchmanager.weather;

public class QueryCity {
	public String name;
	public String country;
	public String woeid;
	public String timezone;
	public String lang;
	public String admin1;
}
