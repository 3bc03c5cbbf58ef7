/*
 * Builds a vertical list of text rows, one for each add() call that has a title, and each row uses
 * the caller's item id as its view id. One shared click listener forwards that id to the
 * registered OnMenuItemSelectedListener. Selection is therefore reported by item id, while
 * setItemEnabled addresses rows by child position.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContextMenuView extends LinearLayout {
    private OnMenuItemSelectedListener listener;

    public ContextMenuView(Context context) {
        this(context, null);
    }

    public ContextMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContextMenuView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null title adds no row, so later rows take lower child positions.
     */
    public void add(int itemId, CharSequence titleStr) {
        if (titleStr != null) {
            TextView menuItemView = new TextView(getContext());
            menuItemView.setId(itemId);
            menuItemView.setText(titleStr);
            menuItemView.setOnClickListener(clickListener);
            menuItemView.setPadding(5, 5, 5, 5);
            menuItemView.setTextSize(24);
            addView(menuItemView);
        }
    }

    public void add(int itemId, int titleResId) {
        CharSequence titleStr = null;
        // A resource id of 0 is treated as no title, so it reaches the null check above and adds
        // nothing.
        if (titleResId != 0) {
            titleStr = getResources().getString(titleResId);
        }
        add(itemId, titleStr);
    }

    /**
     * getChildAt returns null for an out-of-range position, so such calls change nothing.
     */
    public void setItemEnabled(int itemIndex, boolean touchable) {
        View menuItemView = getChildAt(itemIndex);
        if (menuItemView != null)
            menuItemView.setEnabled(touchable);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that happen before a listener is set are dropped.
            if (listener != null)
                listener.onItemSelected(v.getId());
        }
    };

    public interface OnMenuItemSelectedListener {
        public void onItemSelected(int id);
    }

}
