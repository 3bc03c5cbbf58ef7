/*
 * Shows the metro tile screen and keeps it in step with broadcasts. onAttach parses the supported
 * tile list, creates the MetroProxy and registers a receiver for three actions. onCreateView then
 * gives the proxy its SpanContainer and adds each first-load tile, so onAttach must run first. The
 * receiver updates the OTA tile's oppsite view, the connection label and the saved device address.
 * Tapping a tile opens FragmentActivity with the tile's fragment name, or shows a toast when there
 * is none or when the OTA tile is tapped while disconnected.
 */
package com.solvodor.watchmanager.metro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMFragment;
import com.solvodor.watchmanager.WatchManagerActivity;
import com.solvodor.watchmanager.WatchManagerApplication;
import com.solvodor.watchmanager.view.SpanContainer;

import java.util.ArrayList;
import java.util.List;

public class MetroFragment extends WMFragment implements
		SpanContainer.OnItemClickListener {
	private ProgressDialog progressDialog;
	private SpanContainer container;
	private MetroProxy proxy;
	private ImageView icon;
	private TextView title;
	private StatusReceiver statusReceiver;

	private final class StatusReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.solvodor.action.HAS_NEW_OTA")) {
				boolean setOppsiteView = intent.getBooleanExtra(
						"setoppsiteview", false);
				// The proxy's info count serves as the number of children to scan, since addInfo
				// adds one view to the container for each info it records.
				int count = proxy.getMetroProxySize();
				IwdsLog.d(this, " +++++" + intent.toString()+"  mProxy size: "+count);
				for (int i = 0; i < count; i++) {
					View v = container.getChildAt(i);
					if (v instanceof MetroView) {
						MetroInfo info = ((MetroView) v).getTag();
						if (info.getId() == R.id.ota) {
							IwdsLog.d(this, " +++++setOppsiteView view is : "
									+ info.title + " setoppsiteview :"
									+ setOppsiteView);

							// A false or missing extra clears the OTA tile's oppsite view; true
							// rebuilds it from the stored update info, which yields null when
							// there is none.
							if (!setOppsiteView) {
								((MetroView) v).setOppsiteView(null);
							} else {
								/*
								 * show the update info on the oppsite view.
								 */
								((MetroView) v).setReverseTimeout(5000);
								((MetroView) v).setOppsiteView(proxy
										.buildOtaOppsite());
							}

						}
					}
				}
			} else if (action.equals("iwds.uniconnect.action.connected_address")) {
				/* save connected deviceDescriptor */
				DeviceDescriptor dd = intent
						.getParcelableExtra("DeviceDescriptor");

				// Saves the address under key deviceAddress in the private device_address
				// preferences; commit writes synchronously, and a missing descriptor leaves the
				// stored value as it was.
				if (dd != null) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("device_address",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("deviceAddress", dd.devAddress);
					editor.commit();
				}

				/*set connected text*/
				if (title != null) {
					// title stays null until onCreateView runs, but the receiver is registered in
					// onAttach, so a broadcast can arrive before there is a label to update.
					title.setText(R.string.label_connected);
				}
			} else if (action.equals("iwds.uniconnect.action.disconnected_address")) {
				/*set disconnected text*/
				if (title != null) {
					title.setText(R.string.label_disconnected);
				}
			}
		}
	}

	/**
	 * Message what 0 dismisses the progress dialog if it is showing, then starts
	 * WatchManagerActivity; any other what is ignored.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(getActivity(),
						WatchManagerActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The supported list must exist before onCreateView, because the first-load list and
		// MetroOperator.fromCursor look tiles up in it; a parse error is only printed and can
		// leave the list empty or partial.
		try {
			MetroInfoParser.initSupportInfos(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (proxy == null) {
			proxy = new MetroProxy(activity);
		}

		// A new receiver is made on each attach and unregistered from the same activity in
		// onDetach.
		statusReceiver = new StatusReceiver();
		IntentFilter filter = new IntentFilter("com.solvodor.action.HAS_NEW_OTA");
		filter.addAction("iwds.uniconnect.action.connected_address");
		filter.addAction("iwds.uniconnect.action.disconnected_address");
		activity.registerReceiver(statusReceiver, filter);
	}
	
	@Override
	public void onDetach() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(statusReceiver);
		}
		
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_metro, group, false);

		icon = (ImageView) view.findViewById(R.id.icon);
		title = (TextView) view.findViewById(R.id.title);

		title.setText((isAppConnected()) ? R.string.label_connected
				: R.string.label_disconnected);

		container = (SpanContainer) view.findViewById(R.id.metro_container);
		container.setSpanGap(10);
		container.setOnItemClickListener(this);
		// setContainer must come before any addMetro call, because addInfo adds every tile view to
		// this container.
		proxy.setContainer(container);
		List<MetroInfo> infos = new ArrayList<MetroInfo>();

		// Called only to create the operator singleton with the activity as its context; the
		// returned instance is not kept.
		MetroOperator.getInstance(getActivity());

		List<MetroInfo> firstInfos = loadFirstInfos();
		if (firstInfos != null) {
			infos.addAll(firstInfos);
		}

		// If loadFirstInfos returned null, infos stays empty and no tile is added.
		for (MetroInfo info : infos) {
			addMetro(info, true, false);
		}

		return view;
	}

	private boolean isAppConnected() {
		WatchManagerApplication app = (WatchManagerApplication) getActivity()
				.getApplication();
		return app.isConnected();
	}

	private List<MetroInfo> loadFirstInfos() {
		List<MetroInfo> firstInfos = null;

		try {
			firstInfos = MetroInfoParser.getFirstLoadInfos(getActivity());
		} catch (Exception e) {
			// If the first load list fails to initialize, null is returned.
			e.printStackTrace();
		}

		return firstInfos;
	}

	/**
	 * Delegates to the proxy, which places, records and shows the tile; an info the proxy already
	 * holds makes addInfo throw IllegalArgumentException.
	 */
	public void addMetro(MetroInfo info, boolean animation, boolean save) {
		proxy.addInfo(info);
	}

	@Override
	public String getFragmentTag() {
		return "metro";
	}

	/**
	 * The OTA check comes first, so a disconnected OTA tile shows the connection tip even if it
	 * names a fragment; otherwise the fragment name goes to FragmentActivity as the fragment
	 * extra, and a tile without one toasts its title.
	 */
	@Override
	public void onItemClick(SpanContainer parent, View view, int position,
			long id) {
		if (view instanceof MetroView) {
			MetroInfo info = ((MetroView) view).getTag();

			boolean hasFragment = false;
			if (info.fragment != null) {
				hasFragment = true;
			}

			if (info.getId() == R.id.ota && !isAppConnected()) {
				Toast.makeText(getActivity(), R.string.conectstate_tip,
						Toast.LENGTH_SHORT).show();
			} else if (hasFragment) {
				Intent intent = new Intent(getActivity(), FragmentActivity.class);
				intent.putExtra("fragment", info.fragment);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), info.title, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
