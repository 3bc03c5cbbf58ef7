/*
 * Lists the apps on a connected watch in two tabs, installed apps and running processes, and lets
 * the user uninstall or force-stop one from a detail dialog. onCreateView connects a ServiceClient
 * and, once it is connected, registers status, app and process listeners on the device service. A
 * ready signal re-clicks the current tab. onClick locks both tabs, shows progress and sends that
 * tab's request. The matching reply rebuilds items, sets the adapter again, ends progress and
 * unlocks the tabs. A reply for the tab not shown leaves the list alone, though every app-list
 * reply still fills appInfoMap.
 */
package com.solvodor.watchmanager.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.remotedevice.RemoteApplicationInfo;
import com.solvodor.iwds.remotedevice.RemoteDeviceServiceManager;
import com.solvodor.iwds.remotedevice.RemoteDeviceStatusListener;
import com.solvodor.iwds.remotedevice.RemoteProcessInfo;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.market.DownloadService;
import com.solvodor.watchmanager.util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppManagerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    static final String TAG = AppManagerFragment.class.getSimpleName();
    Context context;
    private LayoutInflater inflater;
    RemoteDeviceServiceManager deviceService;
    private ServiceClient serviceClient;
    ListView appListView;
    ItemAdapter adapter;
    Button allButton;
    Button runningButton;
    /**
     * Holds a button view id, R.id.app_all or R.id.app_running, not an index. The replies and the
     * detail dialog compare against it to decide which tab they serve.
     */
    int currentTab;
    /**
     * Every app-list reply adds to this map by package name, whichever tab is shown, and a later
     * entry with the same package replaces the earlier one. onItemClick reads it for the system
     * flag.
     */
    Map<String, RemoteApplicationInfo> appInfoMap = new LinkedHashMap<String, RemoteApplicationInfo>();
    /**
     * The rows the adapter shows. Each accepted reply replaces the whole list rather than editing
     * it in place.
     */
    List<AppItem> items = new ArrayList<AppItem>();
    /**
     * Filled together with iconMap only when an all-apps reply arrives while the all-apps tab is
     * shown. The running tab looks names and icons up here by process name.
     */
    Map<String, String> labelMap = new LinkedHashMap<String, String>();
    Map<String, Bitmap> iconMap = new LinkedHashMap<String, Bitmap>();
    private int selectedColor;
    private int unselectedColor;
    ProgressUtils progress;
    /**
     * Set only by the status listener and false until the watch reports ready. checkRemoteDevice
     * gates every request on it.
     */
    boolean remoteDeviceReady;
    /**
     * Exact names hidden from both lists, in addition to the com.android. and android prefixes
     * checked in isSystemPackage.
     */
    private static final Set<String> systemPackages = new HashSet<String>();
    static {
        systemPackages.add("com.solvodor.theme");
        systemPackages.add("com.solvodor.iwds.device");
        systemPackages.add("com.solvodor.provider.notification");
        systemPackages.add("com.solvodor.provider.calendar");
        systemPackages.add("system");
    }

    // set item data
    private static final class AppItem {
        public Bitmap icon;
        public String label;
        public String packageName;

        public AppItem(Bitmap icon, String label, String packageName) {
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_appmanager,
                container, false);
        context = getActivity();

        appListView = (ListView) contentView.findViewById(R.id.app_list);
        appListView.setOnItemClickListener(this);
        // No long-click handler is set, so only a tap opens the detail dialog.
        appListView.setOnItemLongClickListener(null);
        selectedColor = getResources().getColor(R.color.text_selected);
        unselectedColor = getResources().getColor(R.color.text_noselected);

        // Kept for inflating the adapter rows and the detail dialog, both from the activity
        // context.
        this.inflater = LayoutInflater.from(context);
        adapter = new ItemAdapter();

        // The all-apps tab is the starting tab, but the button styles only change once selectTab
        // first runs.
        currentTab = R.id.app_all;

        allButton = (Button) contentView.findViewById(R.id.app_all);
        runningButton = (Button) contentView.findViewById(R.id.app_running);

        allButton.setOnClickListener(this);
        runningButton.setOnClickListener(this);

        // deviceService stays null until onConnected assigns it. The ready flag can only turn true
        // through the status listener registered here afterwards, so every call guarded by
        // checkRemoteDevice finds it set.
        serviceClient = new ServiceClient(getActivity().getApplicationContext(),
            "service_remote_device", new SimpleImplListener.SimpleConnectCallback() {
                @Override
                public final void onConnected(ServiceClient client) {
                    deviceService = (RemoteDeviceServiceManager) client.getServiceManagerContext();

                    deviceService.registerStatusListener(new RemoteDeviceStatusListener() {
                        @Override
                        public final void onRemoteDeviceReady(boolean isReady) {
                            // When the watch becomes ready the current tab's list is asked for;
                            // while it isn't, the tab ends the veil with the message.
                            if (!isReady || !remoteDeviceReady) {
                                // The flag is set before the click so that selectTab and
                                // checkRemoteDevice see the new state. A repeated true is skipped,
                                // so a watch that is already ready is not queried again. Every
                                // false passes, which re-runs the tab and shows the link toast.
                                remoteDeviceReady = isReady;
                                onClick(currentTab == R.id.app_all ? allButton : runningButton);
                            }
                        }
                    });

                    deviceService.registerAppListener(new SimpleImplListener.SimpleAppCallback() {
                        @Override
                        public final void onRemoteAppInfoListAvailable(List<RemoteApplicationInfo> appList) {
                            IwdsLog.d(TAG, "appList: " + appList.size());

                            // 记录下app的信息
                            for (RemoteApplicationInfo info : appList) {
                                appInfoMap.put(info.packageName, info);
                            }
                            // 如果当前是所有app界面，则更新界面 (否则在查看运行app界面时会
                            // 重新requestGetAppList，这里就不更新界面)
                            if (currentTab == R.id.app_all) {
                                // This local list shadows the field. It is built whole and then
                                // swapped in at once, so the adapter never sees a half-filled
                                // list.
                                List<AppItem> items = new ArrayList<AppItem>();
                                for(RemoteApplicationInfo item: appList) {
                                    if (isSystemPackage(item.packageName)) {
                                        continue;
                                    }
                                    items.add(new AppItem(item.iconBitmap, item.label.toString(),
                                            item.packageName));
                                    // These caches give the running tab its labels and icons. Only
                                    // non-system packages from an all-apps reply are stored.
                                    labelMap.put(item.packageName, item.label.toString());
                                    iconMap.put(item.packageName, item.iconBitmap);
                                    IwdsLog.v(TAG, "item.packageName: " + item.packageName);
                                }
                                AppManagerFragment.this.items = items;
                                // Setting the adapter again makes the list view redraw from the
                                // new items.
                                appListView.setAdapter(adapter);
                                // Ends the progress and unlocks the tabs that selectTab locked
                                // when this request was sent.
                                progress.end();
                                allButton.setClickable(true);
                                runningButton.setClickable(true);
                            }
                        }

                        @Override
                        public void onDoneDeleteApp(String packageName, int result) {
                            IwdsLog
                                    .d(
                                            TAG,
                                            "onDoneDeleteApp : "
                                                    + packageName
                                                    + " : "
                                                    + (1 == result ? "succeeded"
                                                            : "failed:"));
                            // A result of 1 counts as success and any other value as failure. The
                            // list is requested again either way, and its reply ends the uninstall
                            // progress when the all-apps tab is shown.
                            if (checkRemoteDevice()) {
                                deviceService.requestGetAppList();
                                if (1 == result) {
                                    Toast.makeText(context, context.getResources().getString(R.string.uninstall_success), Toast.LENGTH_SHORT).show();

                                    // Download Info : Uninstalled app
                                    DownloadService.changeDownloadInfoStatus(getActivity(), packageName, "Y");
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.uninstall_fail), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    });

                    deviceService.registerProcessListener(new SimpleImplListener.SimpleProcessCallback() {

                        @Override
                        public void onResponseRunningAppProcessInfo(
                                List<RemoteProcessInfo> processInfoList) {
                                IwdsLog.d(TAG, "processInfoList: " + processInfoList.size());

                                // 如果当前是运行app界面，则更新界面
                                if (currentTab == R.id.app_running) {
                                    // Same swap-in-whole pattern as the all-apps reply, but built
                                    // from process names.
                                    List<AppItem> items = new ArrayList<AppItem>();
                                    for(RemoteProcessInfo item: processInfoList) {
                                        if (isSystemPackage(item.processName)) {
                                            continue;
                                        }
                                        // A process whose name is not a package seen in an
                                        // all-apps reply shows its own name. Since iconMap then
                                        // returns null, it also gets the placeholder icon.
                                        String label = labelMap.get(item.processName);
                                        if (label == null) {
                                            label = item.processName;
                                        }
                                        items.add(new AppItem(iconMap.get(item.processName), label,
                                                item.processName));
                                        IwdsLog.v(TAG, "item.packageName: " + item.processName);
                                    }
                                    AppManagerFragment.this.items = items;
                                    appListView.setAdapter(adapter);
                                    progress.end();
                                    allButton.setClickable(true);
                                    runningButton.setClickable(true);
                                }
                        }

                        @Override
                        public void onDoneKillProcess(String result) {

                            IwdsLog.d(TAG, "onDoneKillProcess success or not : " + result);
                            // The result text is only logged. The running list is requested again
                            // whether or not the kill worked, and that reply ends the force-stop
                            // progress when the running tab is shown.
                            if (checkRemoteDevice()) {
                                deviceService.requestRunningAppProcessInfo();
                            }

                        }
                    });

                    IwdsLog.d(TAG, "client connected");
                }
            });
        serviceClient.connect();
        progress = new ProgressUtils(getActivity(), null, R.id.container);
        progress.setIsNetwork(false);
        progress.start();
        return contentView;
    }

    /**
     * With the device ready, shows the progress indicator and locks both tabs until a reply for the
     * new tab unlocks them; otherwise no request is sent, so the indicator ends and the tabs answer.
     */
    private void selectTab(int index) {
        if (remoteDeviceReady) {
            progress.start();
        } else {
            progress.end();
        }
        currentTab = index;
        allButton.setClickable(!remoteDeviceReady);
        runningButton.setClickable(!remoteDeviceReady);
        // The selected tab turns bold in selectedColor and the other turns normal in
        // unselectedColor. An id matching neither branch changes only currentTab and the
        // clickability.
        if (R.id.app_all == index) {
            allButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            runningButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            runningButton.setTextColor(unselectedColor);
            allButton.setTextColor(selectedColor);
        } else if (R.id.app_running == index) {
            runningButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            allButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            allButton.setTextColor(unselectedColor);
            runningButton.setTextColor(selectedColor);
        }
    }

	/**
	 * Returns the ready flag and shows the link toast when it is false. Every request to
	 * deviceService is guarded by this check.
	 */
	public boolean checkRemoteDevice() {
        if(!remoteDeviceReady) {
            Toast.makeText(getActivity(), context.getResources().getString(R.string.check_watch_link), Toast.LENGTH_SHORT).show();
        }
		return remoteDeviceReady;
	}

    /**
     * Example: "android.process.acore" is caught by the prefix test, and "com.solvodor.theme" by
     * the set. The prefix tests use the trimmed name, while the set lookup uses the name as given.
     */
    private static boolean isSystemPackage(String name) {
        String trimmed = name.trim();
        return trimmed.startsWith("com.android.") || trimmed.startsWith("android")
                || systemPackages.contains(name);
    }

    @Override
    public void onClick(View v) {
        // Also called from the status listener with the current tab's button. Other view ids are
        // ignored.
        switch (v.getId()) {
        case R.id.app_all:
            selectTab(R.id.app_all);
            if (checkRemoteDevice()) {
                deviceService.requestGetAppList();
            }
            break;
        case R.id.app_running:
            selectTab(R.id.app_running);
            if (checkRemoteDevice()) {
                deviceService.requestRunningAppProcessInfo();
            }
            break;
        default:
            break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes the list as it stands when the item is clicked; the button handlers act
        // on this item, so a refresh in between does not change which package they act on.
        final AppItem item = items.get(position);

        // Inflated without a parent because the dialog becomes its parent through setContentView.
        View appView = inflater.inflate(R.layout.fragment_appdetail, null);

        final Dialog dialog = new Dialog(context);
        // The dialog cannot be dismissed by back or an outside tap, so only its two buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setTitle(context.getString(R.string.app_detail));
        dialog.setContentView(appView);

        ImageView icon = (ImageView) appView.findViewById(R.id.app_icon);
        icon.setImageBitmap(item.icon);
        TextView name = (TextView) appView.findViewById(R.id.app_detail_name);
        // The dialog shows the package name, not the label.
        name.setText(item.packageName);
        Button uninstall = (Button) appView.findViewById(R.id.uninstall);
        Button cancel = (Button) appView.findViewById(R.id.force_stop);

        // This system-flag check runs on both tabs, so a system app's force-stop button is
        // disabled too. With no appInfoMap entry, for example a process never seen in an app list,
        // the button stays enabled.
        RemoteApplicationInfo ra = appInfoMap.get(item.packageName);
        if (ra != null && (ra.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            uninstall.setEnabled(false);
            uninstall.setTextColor(Color.GRAY);
        }

        // The same button uninstalls on the all-apps tab and force-stops on the running tab; the
        // force_stop button is used as cancel.
        if (currentTab == R.id.app_all) {
            uninstall.setText(context.getResources().getString(R.string.uninstall));
            uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = item.packageName;
                    IwdsLog.d(TAG, "delete app --> packageName:" + packageName);
                    // If the watch is not ready, the toast shows and the dialog stays open.
                    if (checkRemoteDevice()) {
                        deviceService.requestDeleteApp(packageName);
                        dialog.dismiss();

                        // This progress is ended by the refreshed list that onDoneDeleteApp
                        // requests, when the all-apps tab is shown.
                        progress.start();
                    }
                }
            });
        } else {
            uninstall.setText(context.getResources().getString(R.string.force_stop));
            uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = item.packageName;
                    IwdsLog.d(TAG, "RemoteProcessInfo --> packageName:" + packageName);
                    if (checkRemoteDevice()) {
                        deviceService.requestKillProcess(packageName);
                        dialog.dismiss();
                        progress.start();
                    }
                }
            });
        }

        cancel.setText(context.getResources().getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // deviceService is only set once onConnected has run, so the listeners are unregistered
        // and the client disconnected only after a completed connection.
        if (null != deviceService) {
            deviceService.unregisterStatusListener();
            deviceService.unregisterAppListener();
            deviceService.unregisterProcessListener();

            serviceClient.disconnect();
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView descView;
    }

    /**
     * Reads the outer items field on every call, so swapping items and setting the adapter again
     * is enough to refresh the list.
     */
    final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not tied to packages and change when the
            // list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means a new row must be inflated. Otherwise the holder stored in
            // its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_appmanager_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
                holder.descView = (TextView) convertView.findViewById(R.id.app_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppItem item = items.get(position);

            if (item.icon == null) {
                holder.icon.setImageResource(R.drawable.sending);
            } else {
                holder.icon.setImageBitmap(item.icon);
            }
            holder.nameView.setText(item.label);
            holder.descView.setText(item.packageName);
            // The package name is set but the second line is hidden, so rows show only the icon
            // and the label.
            holder.descView.setVisibility(View.GONE);

            return convertView;
        }
    }
}
