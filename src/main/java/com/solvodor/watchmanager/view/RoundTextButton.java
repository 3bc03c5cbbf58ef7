/*
 * TextView drawn as a holo blue rounded rectangle, outlined normally and filled while pressed,
 * with the text painted over it and padding of 24 dp by 8 dp.
 */
package com.solvodor.watchmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvodor.watchmanager.util.Utils;

public class RoundTextButton extends TextView {

	private Paint paint;

	public RoundTextButton(Context context) {
		this(context, null);
	}

	public RoundTextButton(Context context, AttributeSet set) {
		this(context, set, 0);
	}

	public RoundTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setAntiAlias(true);

		int paddingh = Utils.dp2px(context, 24);
		int paddingv = Utils.dp2px(context, 8);
		setPadding(paddingh, paddingv, paddingh, paddingv);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int offset = 5;
		// Inset 5 px on each side so the 2 px stroke stays inside the view.
		Rect rect = new Rect(offset, offset, getWidth() - offset, getHeight()
				- offset);
		paint.setColor(getResources().getColor(android.R.color.holo_blue_bright));
		paint.setStyle(isPressed() ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		float xy = Utils.dp2px(getContext(), 10f);
		// Corner radius is 10 dp; the shape is drawn before super.onDraw so the text ends up on
		// top.
		canvas.drawRoundRect(new RectF(rect), xy, xy, paint);
		super.onDraw(canvas);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so that onDraw switches between fill and stroke on each change of pressed state.
		invalidate();
	}
}
