package com.solvodor.watchmanager.health;

/**
 * Step total of one day, as the watch sends it; a row of table everydaysteps.
 */
public class EverydayStepsInfo {

	/**
	 * Steps counted over the whole day.
	 */
	public int steps;

	/**
	 * The day: its local midnight in epoch milliseconds, as text.
	 */
	public String date;
}
