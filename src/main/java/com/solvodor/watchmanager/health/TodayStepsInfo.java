package com.solvodor.watchmanager.health;

/**
 * Steps of one hour of one day, as the watch sends them; a row of table todaysteps.
 */
public class TodayStepsInfo {

	/**
	 * Row id of the hourly row.
	 */
	public int id;

	/**
	 * Hour of the day, 0-23.
	 */
	public int hour;

	/**
	 * Steps within that hour. StepPage sums a day's rows.
	 */
	public int steps;

	/**
	 * The day: its local midnight in epoch milliseconds, as text (as in everydaysteps).
	 */
	public String date;
}
