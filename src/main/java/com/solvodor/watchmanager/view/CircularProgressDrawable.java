/*
 * Draws circular progress as a Drawable. The Builder collects widths and colours, and create
 * copies them into the drawable once. setProgress stores a fraction and invalidates. draw paints a
 * full outline circle, then an arc from twelve o'clock clockwise over that fraction of 360
 * degrees. Both passes reuse one stroke Paint, so setAlpha and setColorFilter affect the outline
 * and the ring alike.
 */
package com.solvodor.watchmanager.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A thin outline circle with a ring drawn over it from the top, clockwise, for the progress
 * (0 to 1). The progress can be animated through setProgress.
 */
public class CircularProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int outlineWidth;
    private int outlineColor;
    private int ringWidth;
    private int ringColor;
    /**
     * This is the fraction of the ring to draw, and it is not clamped: 0.5 draws half, and a
     * negative value sweeps counter-clockwise.
     */
    private float progress;

    private CircularProgressDrawable(Builder builder) {
        outlineWidth = builder.outlineWidth;
        outlineColor = builder.outlineColor;
        ringWidth = builder.ringWidth;
        ringColor = builder.ringColor;
        // The STROKE style makes drawOval and drawArc draw outlines only, never filled discs or
        // wedges.
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        // Strokes are centred on the oval's edge, so insetting by half the wider stroke keeps both
        // inside the bounds. For example, 100x80 bounds with widths 2 and 6 give an 80 px square,
        // an inset of 3 and a 74 px oval.
        float inset = Math.max(outlineWidth, ringWidth) / 2f;
        oval.set(bounds.exactCenterX() - size / 2 + inset, bounds.exactCenterY() - size / 2 + inset,
                bounds.exactCenterX() + size / 2 - inset, bounds.exactCenterY() + size / 2 - inset);

        paint.setStrokeWidth(outlineWidth);
        paint.setColor(outlineColor);
        canvas.drawOval(oval, paint);

        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        // Here -90 degrees is the top of the circle, so progress 0.25 sweeps 90 degrees to three
        // o'clock. Passing false for useCenter keeps the shape an arc rather than a pie slice.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Any value left unset stays 0. A width of 0 gives a hairline stroke, and colour 0 is fully
     * transparent.
     */
    public static class Builder {
        private int outlineWidth;
        private int outlineColor;
        private int ringWidth;
        private int ringColor;

        public Builder setOutlineWidth(int outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(this);
        }
    }
}
