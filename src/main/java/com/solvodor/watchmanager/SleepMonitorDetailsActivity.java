package com.solvodor.watchmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The sleep details screen reached from the sleep page's "more" button; its back icon goes back.
 */
public class SleepMonitorDetailsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_monitor_details);
        // Only the back icon uses this listener, so onClick does not check which view was clicked.
        findViewById(R.id.sleep_icon_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
