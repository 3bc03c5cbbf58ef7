/*
 * Supplies the number view base with the SVIEW_TIME_NUM type and a capacity of 10, which
 * subclasses may override.
 */
package com.solvodor.iwds.slpt.view.digital;

import com.solvodor.iwds.slpt.view.core.SlptNumView;

public class SlptTimeView extends SlptNumView {
	@Override
	protected short initType() {
		return SVIEW_TIME_NUM;
	}

	@Override
	protected int initCapacity() {
		return 10;
	}
}
