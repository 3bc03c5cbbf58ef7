/*
 * Lists the apps that have forwarded notifications and lets the user turn forwarding on or off per
 * app. Rows come from stored NoticeAppItem records whose app is still installed; each gets its
 * label and icon from the package manager, and the list is sorted by forwarded count, highest
 * first. onResume works out whether this app's notification listener (API 18 and up) or
 * accessibility service (older versions) is enabled. While it isn't, each switch is shown off and
 * disabled and its changes aren't stored. operator is set in onAttach, which the framework calls
 * before onActivityCreated reads it.
 */
package com.solvodor.watchmanager.notification;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvodor.watchmanager.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends ListFragment {
	/**
	 * Read by getView when a row is bound and by each switch listener when it fires, so onResume's
	 * value governs both.
	 */
	private boolean accessibilityEnabled = false;
	private NotificationOperator operator;
	/**
	 * getView reads rows from this list by position.
	 */
	private List<NoticeAppItem> noticeItems = new ArrayList<NoticeAppItem>();
	private NoticeAdapter adapter;
	private TextView statusText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new NoticeAdapter(getActivity(), this.noticeItems);
		setListAdapter(adapter);

		adapter.clear();

		List<NoticeAppItem> items = operator.queryAll();
		// With no stored records the list stays empty.
		if (items == null) {
			adapter.notifyDataSetChanged();
			return;
		}

		PackageManager pm = getActivity().getPackageManager();
		List<PackageInfo> infos = pm.getInstalledPackages(0);
		if (infos != null) {
			// Only stored apps that are still installed become rows; a record for an uninstalled
			// app stays in the store but isn't listed.
			for (int i = infos.size() - 1; i >= 0; i--) {
				PackageInfo info = infos.get(i);
				String packageName = info.packageName;

				NoticeAppItem savedItem = null;
				// Matching ignores case and scans every stored item for each installed package.
				for (NoticeAppItem item : items) {
					if (item.packageName.equalsIgnoreCase(packageName)) {
						savedItem = item;
						break;
					}
				}

				if (savedItem != null) {
					savedItem.label = info.applicationInfo.loadLabel(pm);
					savedItem.icon = info.applicationInfo.loadIcon(pm);
					adapter.add(savedItem);
				}
			}
		}

		adapter.sort(new Comparator<NoticeAppItem>() {
			@Override
			public int compare(NoticeAppItem lhs, NoticeAppItem rhs) {
				// Descending by count: lhs 5 and rhs 2 give 2 - 5 = -3, so the app with 5 comes
				// first.
				return rhs.count - lhs.count;
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		operator = NotificationOperator.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		statusText = (TextView) view.findViewById(R.id.accessibility_enabler);
		view.findViewById(R.id.config).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the settings screen that matches the check onResume makes for this API
				// level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
				else
					startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final String pkg = getActivity().getPackageName();
			// The setting is a colon-separated list of flattened component names, such as
			// "a.b/.C:x.y/.Z"; any component from this package counts as enabled.
			final String flat = Settings.Secure.getString(getActivity().getContentResolver(),
					"enabled_notification_listeners");
			boolean listenerEnabled = false;
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName.unflattenFromString(names[i]);
					if (cn != null) {
						if (TextUtils.equals(pkg, cn.getPackageName())) {
							listenerEnabled = true;
							break;
						}
					}
				}
			}
			accessibilityEnabled = listenerEnabled;
		} else {
			accessibilityEnabled = isAccessibilityEnabled();
		}

		statusText.setText(accessibilityEnabled ? R.string.accessibility_enabled
				: R.string.accessibility_disabled);

		// Redraws so each switch follows the new enabled state.
		adapter.notifyDataSetChanged();
	}

	private boolean isAccessibilityEnabled() {
		int access = 0;
		try {
			access = Settings.Secure.getInt(getActivity().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(
				':');

		// Enabled services are inspected only when the global flag reads 1; if reading it fails it
		// stays 0 and the result is false.
		if (access == 1) {
			String service = Settings.Secure.getString(getActivity().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (service != null) {
				stringSplitter.setString(service);

				while (stringSplitter.hasNext()) {
					String componentName = stringSplitter.next();
					// Compared without case against one fixed component string.
					if (componentName
							.equalsIgnoreCase("com.solvodor.watchmanager/com.solvodor.watchmanager.notification.NotificationService")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		NoticeAppItem item = (NoticeAppItem) l.getItemAtPosition(position);
		// Flips only the in-memory flag; the redraw rebinds the row, and if the switch then
		// changes state its listener saves the item while the service is enabled.
		item.enabled = !item.enabled;
		adapter.notifyDataSetChanged();
	}

	private final class NoticeAdapter extends ArrayAdapter<NoticeAppItem> {
		private List<NoticeAppItem> items;
		private Context context;
		private int layoutId;

		public NoticeAdapter(Context context, List<NoticeAppItem> items) {
			super(context, R.layout.list_item_notifications, items);
			this.context = context;
			layoutId = R.layout.list_item_notifications;
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId, null);
				holder = new ItemViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.toggle = (Switch) convertView.findViewById(R.id._switch);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			final NoticeAppItem item = this.items.get(position);
			holder.icon.setImageDrawable(item.icon);
			holder.label.setText(item.label);

			// The listener is set before setChecked below, so a setChecked that changes a recycled
			// switch fires it. With the service enabled, that writes the same value back and saves
			// it; when disabled, setChecked(false) fires it but the guard leaves the item
			// untouched.
			holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					if (accessibilityEnabled) {
						item.enabled = isChecked;
						operator.save(item);
					}
				}
			});

			// With the service off, the switch shows off whatever the stored value is.
			if (accessibilityEnabled) {
				holder.toggle.setEnabled(true);
				holder.toggle.setChecked(item.enabled);
			} else {
				holder.toggle.setEnabled(false);
				holder.toggle.setChecked(false);
			}
			return convertView;
		}
	}

	private static final class ItemViewHolder {
		ImageView icon;
		TextView label;
		Switch toggle;
	}
}
