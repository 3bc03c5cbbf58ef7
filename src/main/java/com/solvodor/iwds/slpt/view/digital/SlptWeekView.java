/*
 * Reports the SVIEW_WEEK type and narrows the inherited capacity from 10 to 7.
 */
package com.solvodor.iwds.slpt.view.digital;

public class SlptWeekView extends SlptTimeView {
	@Override
	protected short initType() {
		return SVIEW_WEEK;
	}

	@Override
	protected int initCapacity() {
		return 7;
	}
}
