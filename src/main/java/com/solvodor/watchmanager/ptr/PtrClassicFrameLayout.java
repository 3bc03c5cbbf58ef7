/*
 * Adds a centred text header to PtrFrameLayout and changes its text as the frame's status changes.
 */
package com.solvodor.watchmanager.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.solvodor.watchmanager.R;

/**
 * Pull-to-refresh frame with the classic text header: pull down, refreshing, then done or failed.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView mHeaderText;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        // 16 dp of vertical padding in pixels: at density 2 this is 32 px above and below the
        // text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(0, padding, 0, padding);
        setHeaderView(mHeaderText);
    }

    @Override
    protected void onStatusChanged(int status, boolean success) {
        switch (status) {
        case STATUS_PREPARE:
            mHeaderText.setText(R.string.cube_ptr_pull_down);
            break;
        case STATUS_LOADING:
            mHeaderText.setText(R.string.cube_ptr_refreshing);
            break;
        case STATUS_COMPLETE:
            // The return to STATUS_INIT falls to the default case, so after refreshComplete the
            // done or failed text stays until the next pull.
            mHeaderText.setText(success ? R.string.cube_ptr_refresh_complete : R.string.cube_ptr_refresh_failed);
            break;
        default:
            break;
        }
    }
}
