/*
 * Preference switch row that restyles its bound view. The first Switch found gets custom track and
 * thumb drawables, empty on/off text and a 48dp minimum width, and the icon view is forced to a
 * 48dp square.
 */
package com.solvodor.watchmanager;

import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.util.Utils;

public class SolvodorSwitchPreference extends SwitchPreference {

    public SolvodorSwitchPreference(Context context) {
        super(context);
    }

    public SolvodorSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolvodorSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after super.onBindView so the default row is fully bound before its Switch is
        // restyled.
        configureSwitch(view);

        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        if (icon != null) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            int size = Utils.dp2px(getContext(), 48);
            if (lp != null) {
                // Existing params keep their type and only change size; a new plain LayoutParams
                // is made only when the icon has none.
                lp.width = lp.height = size;
            } else {
                lp = new ViewGroup.LayoutParams(size, size);
            }
            icon.setLayoutParams(lp);
        }
    }

    /**
     * Depth-first search from root. It returns true on the first Switch styled, which stops the
     * search, so any later switches stay unchanged.
     */
    private boolean configureSwitch(View root) {
        // The Switch track, thumb and minimum-width setters used below need API level 16, so older
        // devices only log a warning.
        if (Build.VERSION.SDK_INT < 16) {
            IwdsLog.w(this, "SDK < 16." + "Do not config Switch!");
            return false;
        } else {
            if (root instanceof Switch) {
                final Switch switch_ = (Switch) root;
                switch_.setTrackResource(R.drawable.ic_track);
                switch_.setThumbResource(R.drawable.ic_thumb);
                switch_.setTextOff("");
                switch_.setTextOn("");
                int size = Utils.dp2px(getContext(), 48);
                switch_.setSwitchMinWidth(size);

                return true;
            } else if (root instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) root;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = viewGroup.getChildAt(i);
                    if (configureSwitch(child)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }
}
