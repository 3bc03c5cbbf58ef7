/*
 * Shows the themes offered by a remote server in a grid and keeps each one's download status in
 * line with the local theme database. onCreateView builds the grid and adapter over the shared
 * themeList and starts ProgressUtils, whose listener method request() fetches the list as JSON.
 * The response is parsed, merged with stored records for the current locale, and new entries are
 * saved before the grid is refreshed. While the fragment is started, a data-change broadcast makes
 * refreshDownloadStatus copy statuses from the database onto the displayed items. A tap opens
 * ThemePreviewActivity, but only when the network is available.
 */
package com.solvodor.watchmanager.theme;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.NetworkOperator;
import com.solvodor.watchmanager.util.ProgressUtils;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkThemeFragment extends Fragment implements ProgressUtils.Listener {
    private final String uuid = "YOUR_THEME_LIST_UUID";
    
    private final String themeListPath = "/v1/theme/themelist/?uuid=";
    private final String localeParam = "&locale=";
	/**
	 * Holds everything up to "&locale=", so request() only has to append the numeric locale code.
	 */
	private final String themeListUrl = themeListPath + uuid + localeParam;
	/**
	 * The same list object is handed to the adapter in onCreateView; request() clears and refills
	 * it in place and is never reassigned, so notifyDataSetChanged is enough to redraw.
	 */
	private List<ThemePreViewInfo> themeList = new ArrayList<ThemePreViewInfo>();
	private ProgressUtils progressUtils;
	private GridView networkGrid = null;
	private NetworkGridViewAdapter networkAdapter = null;
	@SuppressLint("UseSparseArrays")
	private Map<Long, ThemePreViewInfo> themeInfoById = new HashMap<Long, ThemePreViewInfo>();
	private NetworkOperator networkOperator;
	private int screenWidth;
	private int screenHeight;
	private ThemeDbOperation dbOperation;
	/**
	 * Set from the default locale in onCreateView and used for the request URL, for parsed items
	 * and for database lookups, so all three agree on one locale.
	 */
	public int mLocaleCode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_theme_network, container, false);
		networkOperator = new NetworkOperator(getActivity().getApplicationContext());

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
		dbOperation = new ThemeDbOperation(getActivity());
		mLocaleCode = Utils.getLocaleCode(Locale.getDefault());
		networkGrid = (GridView) view.findViewById(R.id.networkGrid);
		networkAdapter = new NetworkGridViewAdapter(
				networkGrid.getContext(), screenWidth, screenHeight);
		networkAdapter.setThemeList(themeList);
		networkGrid.setAdapter(networkAdapter);
		networkGrid.setOnItemClickListener(itemClickListener);
		progressUtils = new ProgressUtils(getActivity(), view, this);
		progressUtils.start();
		// This can run before any list has arrived; with themeList still empty it only rebuilds
		// the map and notifies the adapter.
		refreshDownloadStatus();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IwdsLog.d(this, "onStart");
		// Registered here and unregistered in onStop, so broadcasts are handled only while the
		// fragment is started.
		IntentFilter filter = new IntentFilter("com.solvodor.theme.data.change");
		getActivity().registerReceiver(dataChangeReceiver, filter);
		// Changes made while the receiver was unregistered were missed, so statuses are reloaded
		// on every start.
		refreshDownloadStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		IwdsLog.d(this, "onResume");
		// The click handler removes itself on each successful tap, so it is put back whenever the
		// fragment resumes.
		networkGrid.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		IwdsLog.d(this, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		IwdsLog.d(this, "onStop");
		// This must stay paired with the registration in onStart, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(dataChangeReceiver);
	}

	/**
	 * Example: a database row for id 7 with status DOWNLOADING sets item 7's downloadStatus to
	 * ordinal 3; an item with no row gets NO_DOWNLOAD (0).
	 */
	private void refreshDownloadStatus() {
		List<ThemePreViewInfo> infos = dbOperation.queryThemeStatus();
		// Cleared first so that statuses of deleted rows do not linger; queryThemeStatus returns
		// null rather than an empty list when no rows match.
		themeInfoById.clear();

		if(infos != null) {
			for(ThemePreViewInfo info : infos) {
				themeInfoById.put(info.getId(), info);
			}
		}

		for (ThemePreViewInfo info : themeList) {
			if(themeInfoById.containsKey(info.getId())) {
				info.downloadStatus = themeInfoById.get(info.getId()).getDownloadStatus();
			} else {
				info.downloadStatus = ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD.ordinal();
			}
		}
		networkAdapter.notifyDataSetChanged();
	}

	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IwdsLog.d(NetworkThemeFragment.this,
					"receive broadcast: " + intent.getAction());
			refreshDownloadStatus();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no network only a toast is shown, and the listener stays attached for the next
			// tap.
			if (!networkOperator.checkNetwork()) {
				Toast.makeText(getActivity(), R.string.nt_isopen,
						Toast.LENGTH_SHORT).show();
			} else {
				// Detached until onResume, so repeated taps cannot start several previews.
				networkGrid.setOnItemClickListener(null);
				Intent it = new Intent(getActivity(),
						ThemePreviewActivity.class);

				it.putExtra("id", themeList.get(position).getId());
				
				// The thumbnail is compressed and halved in both dimensions before it is put into
				// the Intent; a missing picture is passed as null.
				it.putExtra("pic", themeList.get(position).pic == null ? null : 
				    Utils.resizeBitmap(Utils.compressBitmap(themeList.get(position).pic, 3), 0.5f, 0.5f));
				
				startActivity(it);
			}
		}
	};

	/**
	 * Returns null on any JSONException, such as a missing key or a wrong type, so one bad item
	 * discards the whole list; an empty "list" array yields an empty list.
	 */
	private List<ThemePreViewInfo> parseThemeList(String json) {
		List<ThemePreViewInfo> list = new ArrayList<ThemePreViewInfo>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("list");

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ThemePreViewInfo theme = new ThemePreViewInfo();
				theme.setId(obj.getInt("id"));
				theme.setIcon(obj.getString("icon"));
				theme.setAddtime(obj.getLong("addtime"));
				theme.setName(obj.getString("name"));
				theme.setDev(obj.getString("dev"));
				theme.setDescription(obj.getString("description"));
				theme.setLocale(mLocaleCode);

				list.add(theme);
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void request() {
		// Example: with a locale code of 2, the URL ends in "&locale=2".
		String url = "http://203.0.113.10:8810" + themeListUrl + mLocaleCode;
		Log.e("net fragment url = ", " " + url);
		new StringRequest(getActivity(), url,
				new Request.Listener() {

					@Override
					public void onResponse(Object data) {
						String content = (String) data;
						List<ThemePreViewInfo> list = parseThemeList(content);

						Locale.getDefault();

						// A null result (parse error) and an empty list are both treated as
						// failure: a toast is shown and progress is marked failed.
						if (list != null && list.size() > 0) {
							themeList.clear();

							if (list != null && themeList.size() > 0)
								return;

							// For each server item, a database record with the same id and locale
							// is preferred; otherwise the parsed item is shown and inserted, and
							// the order of the server list is kept.
							for (ThemePreViewInfo info : list) {
								ThemePreViewInfo stored = dbOperation.queryThemeConstantPreView(info.getId(), mLocaleCode);
								if ( stored != null ) {
									themeList.add(stored);
								} else {
									themeList.add(info);
									info.setLocale(mLocaleCode);
									dbOperation.insertThemeConstant(info);
								}
							}

							networkAdapter.notifyDataSetChanged();
							progressUtils.end();
						} else {
							TUtils.showToast(getActivity(),
									R.string.network_error);
							progressUtils.fail();
						}
					}
				}, new Request.ErrorListener() {

					@Override
					public void onErrorResponse(Exception exception) {
						// Transport errors only mark progress as failed and show no toast, unlike
						// the empty or unparsable case above.
						progressUtils.fail();
						exception.printStackTrace();
					}
				}).start();
	}
}
