package com.solvodor.watchmanager.ota;

import android.app.Activity;
import android.os.Bundle;

import com.solvodor.watchmanager.R;

/**
 * Tells that the watch already runs the latest version.
 */
public class LatestActivity extends Activity {

	/**
	 * Only shows the layout; nothing is read or sent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ota_activity_latest);
	}
}
