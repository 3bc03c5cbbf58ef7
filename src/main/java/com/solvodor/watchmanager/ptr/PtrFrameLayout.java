/*
 * Lays out a header directly above one content view, with both shifted down by mOffset, and runs a
 * status machine from touch events. The status goes from INIT to PREPARE while pulling, LOADING
 * while refreshing, and COMPLETE just before returning to INIT. dispatchTouchEvent changes the
 * offset as the finger moves and decides what to do on release. Every offset change calls
 * requestLayout, and every status change goes through onStatusChanged.
 */
package com.solvodor.watchmanager.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh frame: a header above one content view. Pulling the content down moves both;
 * released past the header's height, the frame asks its handler and starts the refresh, keeping
 * the header shown until refreshComplete. autoRefresh starts one without a pull.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final int STATUS_INIT = 1;
    public static final int STATUS_PREPARE = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_COMPLETE = 4;

    /**
     * A finger move of dy pixels moves the content dy / 1.7 pixels.
     */
    private static final float RESISTANCE = 1.7f;

    private View mHeader;
    private View mContent;
    private PtrHandler mHandler;
    private int mStatus = STATUS_INIT;
    private int mOffset;
    private boolean mDisableWhenHorizontalMove;
    private float mDownX, mDownY, mLastY;
    private boolean mPulling, mHorizontal;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrHandler(PtrHandler handler) {
        mHandler = handler;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    protected void setHeaderView(View header) {
        mHeader = header;
        addView(header, 0);
    }

    /** Called when the status changes; a header shows it. */
    protected void onStatusChanged(int status, boolean success) {
    }

    public void autoRefresh() {
        if (mStatus == STATUS_INIT) {
            startRefresh();
        }
    }

    /** Ends the refresh: the header tells how it went, and the content goes back up. */
    public void refreshComplete(boolean success) {
        // COMPLETE is shown only for a running refresh, but the reset to INIT happens in every
        // case, so onStatusChanged sees COMPLETE and then INIT.
        if (mStatus == STATUS_LOADING) {
            setStatus(STATUS_COMPLETE, success);
        }
        mOffset = 0;
        requestLayout();
        setStatus(STATUS_INIT, success);
    }

    private void startRefresh() {
        // Without a handler, or when the handler refuses, the content returns to rest and no
        // refresh starts; otherwise the header stays fully shown while the refresh runs.
        if (mHandler == null || !mHandler.checkCanDoRefresh(this, content(), mHeader)) {
            mOffset = 0;
            requestLayout();
            setStatus(STATUS_INIT, true);
            return;
        }
        mOffset = headerHeight();
        requestLayout();
        setStatus(STATUS_LOADING, true);
        mHandler.onRefreshBegin(this);
    }

    private void setStatus(int status, boolean success) {
        mStatus = status;
        onStatusChanged(status, success);
    }

    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    private int headerHeight() {
        // The height is at least 1 for any header, even one measured at 0 or not yet measured.
        // Without a header it is 0, so any released pull starts a refresh.
        return mHeader == null ? 0 : Math.max(mHeader.getMeasuredHeight(), 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = e.getX();
            mDownY = mLastY = e.getY();
            mPulling = false;
            mHorizontal = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = e.getY() - mLastY;
            mLastY = e.getY();
            // This check runs only when enabled and before a pull has begun. A move more sideways
            // than down from the touch-down point marks the gesture horizontal until the next
            // ACTION_DOWN, and the rest of the gesture passes to the children.
            if (!mPulling && !mHorizontal && mDisableWhenHorizontalMove
                    && Math.abs(e.getX() - mDownX) > Math.abs(e.getY() - mDownY)) {
                mHorizontal = true;
            }
            if (mHorizontal || mStatus == STATUS_LOADING) {
                break;
            }
            // A pull can begin only from rest and with a downward step.
            if (!mPulling && dy > 0 && mStatus == STATUS_INIT) {
                mPulling = true;
                setStatus(STATUS_PREPARE, true);
            }
            if (mPulling) {
                // Upward moves shrink the offset but never below 0. The int cast drops fractions:
                // dy 17 adds 10, while dy 1 adds 0. Returning true keeps the move from the
                // children.
                mOffset = Math.max(0, mOffset + (int) (dy / RESISTANCE));
                requestLayout();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                // A release at or past the header's height starts a refresh; a shorter pull
                // springs back.
                if (mOffset >= headerHeight()) {
                    startRefresh();
                } else {
                    mOffset = 0;
                    requestLayout();
                    setStatus(STATUS_INIT, true);
                }
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader) {
                // The header is measured with no height limit so it takes its own height; the
                // content gets the frame's height spec.
                measureChild(child, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeader != null) {
            int h = mHeader.getMeasuredHeight();
            // The header's bottom sits at the content's top. With a 120 px header and offset 60,
            // the header spans top-60 to top+60 and the content starts at top+60.
            mHeader.layout(left, top + mOffset - h, left + mHeader.getMeasuredWidth(), top + mOffset);
        }
        View content = content();
        if (content != null) {
            content.layout(left, top + mOffset, left + content.getMeasuredWidth(),
                    top + mOffset + content.getMeasuredHeight());
        }
    }
}
