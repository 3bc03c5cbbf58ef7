/*
 * Draws the usual ImageView content but clips it to a circle centred in the view. The circle's
 * radius is half the shorter side, and it is rebuilt on each draw, so it follows any size change.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside the largest circle its bounds hold.
 */
public class CircleImageView extends ImageView {

	private final Path mCircle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCircle.reset();
		// For example, a 100x60 view gives a centre of (50, 30) and a radius of 30.
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// The save and restore around the clip keep it from affecting anything drawn after this
		// view on the same canvas.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
