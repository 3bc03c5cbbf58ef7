/*
 * Holds the shared tile column count, starting at 4; setMetroColumn stores 4 or 6 and turns any
 * other value into 4.
 */
package com.solvodor.watchmanager.metro;

public class MetroModel {
	private static int metroColumn = 4;
	public static final int COLUMN_FOUR = 4;
	public static final int COLUMN_SIX = 6;

	public static void setMetroColumn(int column) {
		if (metroColumn != column) {
			if (column == COLUMN_FOUR || column == COLUMN_SIX) {
				metroColumn = column;
			} else {
				metroColumn = COLUMN_FOUR;
			}
		}
	}

	public static int getMetroColumn() {
		return metroColumn;
	}
}
