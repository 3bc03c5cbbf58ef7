/*
 * Builds the settings screen from an XML resource and, on every resume, fills the
 * "rc_music_key_values" list with the installed apps that receive media-button broadcasts and
 * whose package is in a fixed list. The chosen player is kept in the private
 * "remote_music_propties" preferences under "packagename" and "appName". onResume reads that
 * choice, or writes a default when none was stored, and onPreferenceChange writes the user's pick.
 * The list entries show app labels and their values are package names, so both arrays must stay in
 * the same order.
 */
package com.solvodor.watchmanager.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

	/**
	 * Package names accepted as music players; an app that handles media buttons but is not listed
	 * here never appears in the list.
	 */
	private static final String[] KNOWN_PLAYER_PACKAGES = new String[] {
        "com.sds.android.ttpod",
        "com.google.android.music",
        "com.miui.player",
        "com.htc.music",
        "com.rdio.android",
        "com.sonyericsson.music",
        "com.andrew.apollo",
        "com.real.IMP",
        "com.samsung.sec.android",
        "com.amazon.mp3",
        "com.oppo.music"
    };
	/**
	 * playerPackages and playerLabels are parallel lists: index i of one names the same receiver
	 * as index i of the other.
	 */
	ArrayList<String> playerPackages = new ArrayList<String>();
	ArrayList<String> playerLabels = new ArrayList<String>();
	ArrayList<String> supportedPackages = new ArrayList<String>();
	private ListPreference musicKeyPreference;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt from the array on each resume so that repeated resumes do not add the names
		// again.
		this.supportedPackages.clear();
		
		for (String pkg : KNOWN_PLAYER_PACKAGES) {
		    supportedPackages.add(pkg);
		}
		
		PackageManager pm = getActivity().getPackageManager();
		
		// Asks the package manager for every broadcast receiver that accepts ACTION_MEDIA_BUTTON.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON),
				PackageManager.GET_RESOLVED_FILTER
				| PackageManager.GET_INTENT_FILTERS);
		
		if (receivers != null && receivers.size() > 0) {
			playerPackages.clear();
			playerLabels.clear();
			for (int i = 0; i < receivers.size(); i++) {
				// Example: receivers from packages A (listed) and B (not listed) give
				// playerPackages [A] and one label, loaded for A.
				if (supportedPackages.contains(receivers.get(i).activityInfo.applicationInfo.packageName)) {
					playerPackages.add(receivers.get(i).activityInfo.applicationInfo.packageName);
					playerLabels.add(receivers.get(i).loadLabel(pm).toString());
				}
			}
			
		} else {
			playerPackages.clear();
			playerLabels.clear();
		}
		
		musicKeyPreference = (ListPreference) findPreference("rc_music_key_values");
		musicKeyPreference.setOnPreferenceChangeListener(this);

		// With no matching player the list is disabled and shows a hint instead of a choice.
		if (playerPackages.size() == 0 || playerLabels.size() == 0) {
			musicKeyPreference.setEnabled(false);
			musicKeyPreference.setSummary(R.string.music_hint);
		} else {
			musicKeyPreference.setEnabled(true);
			musicKeyPreference.setEntries(playerLabels.toArray(new String[0]));
			musicKeyPreference.setEntryValues(playerPackages.toArray(new String[0]));

			SharedPreferences musicPropertied = getActivity().getSharedPreferences("remote_music_propties", Context.MODE_PRIVATE);
			// "NOPlayer" is the fallback when no player has been saved yet.
			String preferencesMusicKey = musicPropertied.getString("packagename", "NOPlayer");
			if (playerPackages.contains(preferencesMusicKey)) {
				musicKeyPreference.setSummary(playerLabels.get(playerPackages.indexOf(preferencesMusicKey)));
				musicKeyPreference.setValue(preferencesMusicKey);
			} else if (playerPackages.contains("com.google.android.music") && preferencesMusicKey.equals("NOPlayer")){
				SharedPreferences.Editor editor = musicPropertied.edit();
				editor.putString("packagename", "com.google.android.music");
				editor.putString("appName", playerLabels.get(playerPackages.indexOf("com.google.android.music")));
				editor.commit();
				musicKeyPreference.setSummary(playerLabels.get(playerPackages.indexOf("com.google.android.music")));
				musicKeyPreference.setValue("com.google.android.music");
			} else if (preferencesMusicKey.equals("NOPlayer")) {
				SharedPreferences.Editor editor = musicPropertied.edit();
				// Example: playerPackages [A, C], nothing saved and the preferred package absent,
				// so A and its label are stored and shown.
				editor.putString("packagename", playerPackages.get(0));
				editor.putString("appName", playerLabels.get(0));
				editor.commit();
				musicKeyPreference.setSummary(playerLabels.get(0));
				musicKeyPreference.setValue(playerPackages.get(0));
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Only the "personal_information" item opens FragmentActivity, passing the preference's
		// fragment name and its key as extras.
		if("personal_information".equalsIgnoreCase(preference.getKey())){
			Intent intent = new Intent(getActivity(),FragmentActivity.class);
			intent.putExtra("fragment", preference.getFragment());
			intent.putExtra("tag", preference.getKey());
			startActivity(intent);
		}
		return true;
	}
    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == musicKeyPreference) {
			// newValue is one of the entry values set in onResume, so the lookup finds its label
			// at the same index.
			int index = musicKeyPreference.findIndexOfValue((String) newValue);
			musicKeyPreference.setSummary(musicKeyPreference.getEntries()[index]);
			SharedPreferences preferenced = getActivity().getSharedPreferences("remote_music_propties", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferenced.edit();
			editor.putString("packagename", newValue.toString());
			editor.putString("appName", musicKeyPreference.getEntries()[index].toString());
			editor.commit();
			musicKeyPreference.setValue((String) newValue);
		}
		// Returning false tells the preference framework not to apply the change itself; the
		// value, summary and stored choice were already set above.
		return false;
	}
}
