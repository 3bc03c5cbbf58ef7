/*
 * Draws twelve dots around a circle as a rotating trail, with the largest dot at the head and
 * smaller dots shrinking behind it. A Handler message advances DotPainter by one slot, invalidates
 * the view and re-posts itself every frameDelay ms. onDraw hands the canvas to DotPainter, which
 * reads the centre and radius that onLayout computed. Every constructor chains to the
 * three-argument one, so the loop starts on creation. stop() removes the pending message, a detach
 * drops it, and a reattach resumes it while running is still true.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class AmazingProgressBar extends View {

    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private int radius;
    private int dotRadius = 6;
    private int frameDelay = 100;// millisecond

    private double angle;

    private boolean running;

    private DotPainter painter = new DotPainter();

    public AmazingProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // The handler field is initialised before this body runs, so start() can already post to
        // it here.
        start();
    }

    public AmazingProgressBar(Context context) {
        this(context, null);
    }

    public AmazingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void start() {
        if (!running) {
            running = true;
            handler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        handler.removeMessages(0);
        running = false;
        invalidate();
    }

    public boolean isStart() {
        return running;
    }

    /**
     * A detached spinner drops its pending frame and picks the loop up again when re-attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes come from the declared layout-param dimensions rather than from the measured size.
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        int areaSize = Math.min(width, height);
        if (areaSize > 100) {
            dotRadius = 12;
        } else {
            dotRadius = 6;
        }
        // Example: layout params of 200 by 150 give an areaSize of 150, so dotRadius becomes 12
        // and radius becomes 63, which keeps each full-size dot inside the smaller side.
        radius = areaSize / 2 - dotRadius;
        centerX = width / 2;
        centerY = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        painter.draw(canvas);
        super.onDraw(canvas);
    }

    final class DotPainter {
        private Paint paint;
        private int count;
        private int current;
        private PointF point;
        private int[] angles;
        private int[] colors;

        public DotPainter() {
            angles = new int[] {
                    0, 30, 60, 90, 120, 150, 180, -150, -120, -90, -60, -30
            };

            colors = new int[] {
                    Color.BLUE, Color.CYAN, Color.GREEN, Color.RED,
                    Color.YELLOW, Color.MAGENTA, Color.BLUE, Color.CYAN,
                    Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA
            };

            count = angles.length;
            // Starts at index 9, which is -90 degrees and the top of the circle, because screen y
            // grows downward.
            current = count - 3;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
        }

        /**
         * Moves the head one slot clockwise (30 degrees), wrapping from index 11 back to 0.
         */
        public final void step() {
            if (current < count - 1) {
                current++;
            } else {
                current = (current + 1) % count;
            }
        }

        public final void draw(Canvas canvas) {
            canvas.save();

            int i = current;
            float f = 0f;
            // Both settings draw twelve circles per frame, with radii from 6 down to 0.5 in half
            // steps or from 12 down to 1 in whole steps, so every slot is drawn exactly once.
            float step = (dotRadius == 6) ? 0.5f : 1f;

            for (; f < dotRadius; f += step) {
                angle = Math.PI * angles[i] / 180.0D;
                float xof = (float) (centerX + radius
                        * Math.cos(angle));
                float yof = (float) (centerY + radius
                        * Math.sin(angle));
                point = new PointF(xof, yof);
                paint.setColor(colors[i]);
                canvas.drawCircle(point.x, point.y, dotRadius - f, paint);
                // Walks the indices backward, wrapping from 0 to 11, so each smaller circle sits
                // one slot behind the one drawn before it.
                if (i > 0) {
                    i--;
                } else {
                    i = count - 1;
                }
            }
            canvas.restore();
        }
    }

    /**
     * Each message advances one frame and queues the next after frameDelay, so the loop runs until
     * stop() or a detach removes it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            painter.step();
            invalidate();
            handler.sendEmptyMessageDelayed(0, frameDelay);
            return false;
        }
    });

}
