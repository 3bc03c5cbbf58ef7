/*
 * Shows the detail page for one market app, which arrives as the serializable "app" extra on first
 * launch or in a new intent to the running activity; if the extra is missing, the activity closes.
 */
package com.solvodor.watchmanager.market;

import android.content.Intent;
import android.os.Bundle;

import com.solvodor.watchmanager.WMActivity;

public class AppActivity extends WMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showApp(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showApp(intent);
	}

	private void showApp(Intent intent) {
		AppInfo info = (AppInfo) intent.getSerializableExtra("app");
		if (info == null) {
			finish();
		} else {
			AppDetailFragment frag = new AppDetailFragment(info);
			show(frag, false, frag.getFragmentTag());
		}
	}
}
