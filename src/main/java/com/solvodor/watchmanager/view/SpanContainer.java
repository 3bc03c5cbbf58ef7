/*
 * Lays out tiles on a grid of square cells and reports taps on them. Each child's LayoutParams
 * gives a column, row and spans. onMeasure derives the cell width from the width and column count,
 * measureChild turns grid values into a pixel size and position, and onLayout places children
 * offset by the side and top margins. The intercept and touch handlers record the tile under the
 * finger on down, drop it once the finger moves beyond touch slop, and call the
 * OnItemClickListener on up.
 */
package com.solvodor.watchmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solvodor.watchmanager.metro.MetroModel;
import com.solvodor.watchmanager.metro.MetroView;

public class SpanContainer extends ViewGroup {
    private int columnCount;
    private int columnWidth;
    private int spanGap;
    private int sideMargin;
    private int topMargin;

    private OnItemClickListener itemClickListener;

    private int pressedIndex = -1;

    private int touchSlop;

    /**
     * Down position, shared by both touch handlers for the slop check.
     */
    int downX;

    int downY;

    public SpanContainer(Context context) {
        this(context, null);
    }

    public SpanContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpanContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The column count is read once, at construction.
        columnCount = MetroModel.getMetroColumn();
        // Touch slop is the scaled distance a finger may drift before a press stops counting as a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Margins follow the gap: a gap of 8 px gives 20 px sides and a 40 px top. Until this is
     * called, the gap and margins are 0.
     */
    public void setSpanGap(int spanGap) {
        this.spanGap = spanGap;
        sideMargin = (int) (spanGap * 2.5f);
        topMargin = spanGap * 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthSize = measuredWidth - (getPaddingLeft() + getPaddingRight());

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With width 1080, margins of 20, gap 8 and 4 columns: (1080 - 40 - 24) / 4 = 254 px per
        // column.
        columnWidth = (widthSize - sideMargin * 2 - (spanGap * (columnCount - 1))) / columnCount;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            measureChild(child);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Content height is the lowest child bottom, but at least the spec size, with
            // topMargin added on top.
            heightSize = Math.max(heightSize, params.y + params.height);
        }
        setMeasuredDimension(measuredWidth, topMargin + heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped here, but they are still measured and counted in the
            // height.
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int x = params.x + sideMargin;
            int y = params.y + topMargin;
            child.layout(x, y, x + params.width, y + params.height);
        }
    }

    protected void measureChild(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Cells are square: two columns at 254 px with gap 8 give 2 * 254 + 8 = 516 px, and rows
        // use the same width.
        params.width = (params.columnSpan * columnWidth)
            + (params.columnSpan - 1) * spanGap;
        params.height = (params.rowSpan * columnWidth)
            + (params.rowSpan - 1) * spanGap;
        // Fixed children keep the x and y set through setX and setY. The others get them from the
        // grid plus margins, so column 1 starts at 262 px.
        if (!params.fixedPosition) {
            params.x = (params.column * (columnWidth + spanGap))
                + params.leftMargin;
            params.y = (params.row * (columnWidth + spanGap))
                + params.topMargin;
        }
        child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
    }

    /**
     * Grid placement plus the pixel box that measureChild computes; the width and height from
     * MarginLayoutParams are overwritten on each measure.
     */
    public static class LayoutParams extends MarginLayoutParams {
        int column;
        int columnSpan;
        int row;
        int rowSpan;
        boolean fixedPosition = false;
        int x;
        int y;

        public LayoutParams(int column, int row, int columnSpan, int rowSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.column = column;
            this.row = row;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }

        /**
         * Copies the grid fields and margins; x, y and fixedPosition start at their defaults.
         */
        public LayoutParams(LayoutParams params) {
            super(params);
            this.column = params.column;
            this.row = params.row;
            this.columnSpan = params.columnSpan;
            this.rowSpan = params.rowSpan;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @SuppressWarnings("unused")
        public void setWidth(int width) {
            this.width = width;
        }

        @SuppressWarnings("unused")
        public int getWidth() {
            return width;
        }

        @SuppressWarnings("unused")
        public void setHeight(int height) {
            this.height = height;
        }

        @SuppressWarnings("unused")
        public int getHeight() {
            return height;
        }
    }

    /**
     * Hits only visible MetroView children, with bounds shrunk around the center by the child's
     * scale: a child 200 px wide at scale 0.9 loses 10 px on each side. Returns the first match in
     * child order, or -1.
     */
    private int indexOfChildAt(int x, int y) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE
                    || !(child instanceof MetroView)) {
                continue;
            }
            float scale = child.getScaleX();
            Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(),
                    child.getBottom());
            rect.inset((int) (rect.width() * (1 - scale) / 2),
                    (int) (rect.height() * (1 - scale) / 2));
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int x, y;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                this.pressedIndex = indexOfChildAt(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                y = (int) ev.getY();
                if (Math.abs(x - downX) > touchSlop
                        || Math.abs(y - downY) > touchSlop) {
                    this.pressedIndex = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only if the down landed on a tile and no move went past the slop.
                if (this.pressedIndex != -1) {
                    int position = this.pressedIndex;
                    if (this.itemClickListener != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        View child = getChildAt(position);
                        this.itemClickListener.onItemClick(this, child, position,
                                child.getId());
                    }
                }
                this.pressedIndex = -1;
            // ACTION_UP falls through to here, so both paths end with no pressed tile.
            case MotionEvent.ACTION_CANCEL:
                this.pressedIndex = -1;
                break;
        }
        // Returns true for every event so this view keeps receiving the whole gesture.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int x, y;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 按下事件
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                this.pressedIndex = indexOfChildAt(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE: // 移动事件
                x = (int) ev.getX();
                y = (int) ev.getY();
                if (Math.abs(x - downX) > touchSlop
                        || Math.abs(y - downY) > touchSlop) {
                    this.pressedIndex = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL: // 取消事件
                this.pressedIndex = -1;
                break;
        }
        // Claims the gesture only while a tile is pressed; once this returns true, the remaining
        // events go to onTouchEvent instead of the children.
        return this.pressedIndex != -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * 点击回调
         * 
         * @param parent
         *            父布局视图
         * @param view
         *            被点击的视图
         * @param position
         *            被点击的视图在父布局中的位置
         * @param anId
         *            被点击的视图的 ID
         */
        void onItemClick(SpanContainer parent, View view, int position,
                long anId);
    }
}
