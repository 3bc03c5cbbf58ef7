/*
 * Reports the SVIEW_MINUTE_L view type, logging it and SVIEW_SECOND_L, and inherits the time
 * view's capacity of 10.
 */
package com.solvodor.iwds.slpt.view.digital;

import android.util.Log;

public class SlptMinuteLView extends SlptTimeView {
    @Override
    protected short initType() {
        Log.d("minuteLView", "initType: " + SVIEW_MINUTE_L);
        Log.d("minuteLView", "initType: " + SVIEW_SECOND_L);
        return SVIEW_MINUTE_L;
    }
}
