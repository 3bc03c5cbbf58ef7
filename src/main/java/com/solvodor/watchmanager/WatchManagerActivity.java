/*
 * Chooses the first screen: the walkthrough fragment until it reports its end, after which a
 * stored flag sends every later start straight to the home fragment.
 */
package com.solvodor.watchmanager;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solvodor.watchmanager.util.Utils;

/**
 * The launcher: the walkthrough on first use, then the home screen.
 */
public class WatchManagerActivity extends WMActivity implements NavigationFragment.NavigationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity gets its fragments back from super.onCreate, so adding one again
		// here would show a second copy.
		if (savedInstanceState != null) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(Utils.SP_FIRST_USE, MODE_PRIVATE);
		if (sp.getBoolean(Utils.SP_FIRST_USE, true)) {
			NavigationFragment navigation = new NavigationFragment(this);
			show(navigation, false, navigation.getFragmentTag());
		} else {
			showHome();
		}
	}

	@Override
	public void onNavigationEnd() {
		// commit() writes synchronously, so the flag is stored before home is shown.
		getSharedPreferences(Utils.SP_FIRST_USE, MODE_PRIVATE).edit()
				.putBoolean(Utils.SP_FIRST_USE, false).commit();
		showHome();
	}

	private void showHome() {
		Metro2Fragment home = new Metro2Fragment();
		show(home, false, home.getFragmentTag());
	}
}
