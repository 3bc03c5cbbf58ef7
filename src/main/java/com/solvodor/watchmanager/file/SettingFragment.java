/*
 * Preference screen inflated from the file_setting XML resource, opened from the file manager's
 * settings toolbar item.
 */
package com.solvodor.watchmanager.file;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.solvodor.watchmanager.R;

public class SettingFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.file_setting);
	}
}
