/*
 * Shows a ContextMenuView in a popup that spans the full width, wraps its height, draws a white
 * background, uses a custom animation and accepts touches outside its bounds. Item selection is
 * passed through to the wrapped menu view's listener.
 */
package com.solvodor.watchmanager.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solvodor.watchmanager.R;

public class ContextWindow extends PopupWindow {

    private ContextMenuView menuView;

    public ContextWindow(ContextMenuView contextMenuView) {
        super(contextMenuView);
        menuView = contextMenuView;
        setContentView(menuView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(R.style.anim_pop_win);
    }

    public void setOnMenuItemSelectedListener(ContextMenuView.OnMenuItemSelectedListener listener) {
        menuView.setListener(listener);
    }

}
