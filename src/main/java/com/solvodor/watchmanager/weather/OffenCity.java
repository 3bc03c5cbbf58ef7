/*
 * Record of a city's name, its woeid and the number of times it was saved, stored by CitysOprator.
 */
package com.solvodor.watchmanager.weather;

public class OffenCity {
	public String name;
	public int time;
	public String woeid;

	public OffenCity(String name) {
		super();
		this.name = name;
	}
}
