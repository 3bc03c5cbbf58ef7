/*
 * A view container for the metro tiles that adds nothing to SpanContainer; each constructor passes
 * its arguments unchanged to the matching SpanContainer constructor.
 */
package com.solvodor.watchmanager.metro;

import android.content.Context;
import android.util.AttributeSet;

import com.solvodor.watchmanager.view.SpanContainer;

public class MetroContainer extends SpanContainer {
	public MetroContainer(Context context) {
		super(context);
	}

	public MetroContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetroContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
