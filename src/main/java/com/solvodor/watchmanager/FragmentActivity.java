/*
 * Shows a fragment whose class name arrives in the "fragment" extra. It handles both the launching
 * intent and any intent delivered later to the running instance.
 */
package com.solvodor.watchmanager;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class FragmentActivity extends WMActivity {

	public static final String EXTRA_TAG = "tag";
	public static final String EXTRA_FRAGMENT = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String fragment = intent.getStringExtra(EXTRA_FRAGMENT);
		if (fragment != null) {
			Fragment f = Fragment.instantiate(this, fragment);
			String tag = intent.getStringExtra(EXTRA_TAG);
			// A missing tag extra falls back to "info"; intents without a fragment extra are
			// ignored.
			show(f, false, tag == null ? "info" : tag);
		}
	}

}
