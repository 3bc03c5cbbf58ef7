/*
 * Shows the themes already downloaded to the device in a grid and opens a preview when one is
 * tapped. Loading reads theme records from the database and keeps only those whose zip file exists
 * under the external Download directory and, where an MD5 is recorded, matches it. Records that
 * fail either test are deleted. A receiver for "com.solvodor.theme.data.change" reloads on each
 * such broadcast. The adapter shares the fragment's themes list, so the grid updates when that
 * list is cleared, refilled and the adapter notified.
 */
package com.solvodor.watchmanager.theme;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalThemeFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	public static final String ID = "id";
	public static final String IS_LOCAL = "isLocal";
	private ThemeDbOperation dbOperation;
	/**
	 * The same list object is handed to the adapter; it is emptied and refilled in place, never
	 * replaced.
	 */
	private List<ThemePreViewInfo> themes = new ArrayList<ThemePreViewInfo>();
	private ThemeDataChangeReceiver dataChangeReceiver;
	private int screenWidth;
	private int screenHeight;
	private final String downloadDir = "Download";
	private final String themeDirName = ".amazingtheme";
	private TextView progressView;
	private String pathSeparator = File.separator;
	private GridView gridView = null;
	private GridViewAdapter adapter = null;

	public LocalThemeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_theme, container, false);
		dbOperation = new ThemeDbOperation(getActivity()
				.getApplicationContext());
		pathSeparator = File.separator;
		// A view made again replaces the receiver of the earlier one.
		if (dataChangeReceiver != null)
			getActivity().unregisterReceiver(dataChangeReceiver);
		dataChangeReceiver = new ThemeDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvodor.theme.data.change");
		getActivity().registerReceiver(dataChangeReceiver, filter);
		// The screen width read here sets the icon size in the adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		gridView = (GridView) view.findViewById(R.id.theme_gridView);
		progressView = (TextView) view.findViewById(R.id.localProgressLinear);
		adapter = new GridViewAdapter(this.getActivity(), screenWidth,
				screenHeight);
		adapter.setThemeList(themes);
		gridView.setAdapter(adapter);
		// Loading needs progressView and adapter, so it runs only after both are set above.
		loadThemes();
		return view;
	}

	private void loadThemes() {
		themes.clear();
		List<ThemePreViewInfo> localthemes = dbOperation
				.queryThemeConstantId();
		// With no records the grid is emptied and the progress view is shown in its place.
		if (localthemes == null) {
			themes.clear();
			progressView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			gridView.getEmptyView();
		} else {
			List<ThemePreViewInfo> validThemes = new ArrayList<ThemePreViewInfo>();

			for (ThemePreViewInfo theme : localthemes) {
				long id = theme.id;
				// Example: id 42 gives <external storage>/Download/.amazingtheme/42.zip.
				String savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ pathSeparator
						+ downloadDir
						+ pathSeparator + themeDirName + pathSeparator;
				File zipFile = new File(savePath + id + ".zip");
				// A record whose zip is missing, or whose stored MD5 differs from the file's, is
				// removed from the database; a null MD5 skips the check.
				if (!zipFile.exists()) {
					dbOperation.deleteThemeConstantRecord(theme);
					continue;
				} else if ((theme.getMd5file() != null)
						&& !theme.getMd5file().equals(
								Utils.getFileMD5(zipFile))) {
					dbOperation.deleteThemeConstantRecord(theme);
					continue;
				}

				// The preview is looked up by the id as a string; a record without a preview is
				// left out of the grid but kept in the database.
				ThemePreViewInfo themePreViewInfo = dbOperation
						.queryThemeConstantPreView("" + theme.getId());

				if (themePreViewInfo != null)
					validThemes.add(themePreViewInfo);

			}
			themes.clear();

			// The progress view shows when no theme is valid and hides otherwise.
			if (validThemes.size() > 0) {
				themes.addAll(validThemes);
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreateView.
		getActivity().unregisterReceiver(dataChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener removed on a tap is restored here, so each visit to the fragment opens at
		// most one preview.
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Detached first, so a second tap before the preview opens starts nothing.
		gridView.setOnItemClickListener(null);
		Intent intent = new Intent(getActivity(), ThemePreviewActivity.class);
		intent.putExtra(ID, themes.get(position).getId());
		// Passes the theme id and isLocal set to true as extras.
		intent.putExtra(IS_LOCAL, true);
		startActivity(intent);

	}

	public class ThemeDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every flag value of the broadcast triggers a full reload.
			if ("com.solvodor.theme.data.change".equals(action)) {
				loadThemes();
			}
		}
	}
}
