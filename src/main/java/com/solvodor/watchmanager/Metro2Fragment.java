/*
 * Home screen fragment that shows whether the watch is connected and offers tiles that open
 * feature screens. On attach it registers a receiver for the connected and disconnected broadcasts
 * and sets up the shared headset manager; on detach it undoes both. The connected broadcast saves
 * the device descriptor to the "device_address" preferences, and onCreateView reads those values
 * back when the view is rebuilt while the watch is connected. Tapping the watch icon opens a popup
 * with an unbond action. After a confirmation dialog, app.unbond runs on a worker thread, which
 * then posts -1 to the handler; the handler dismisses the progress dialog and starts
 * WatchManagerActivity.
 */
package com.solvodor.watchmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.contact.ContactFragment;
import com.solvodor.watchmanager.headset.BluetoothHeadsetManager;
import com.solvodor.watchmanager.health.HealthExerciseFragment;
import com.solvodor.watchmanager.market.MarketFragment;
import com.solvodor.watchmanager.notification.NotificationFragment;
import com.solvodor.watchmanager.ota.OtaFragment;
import com.solvodor.watchmanager.settings.SettingsFragment;
import com.solvodor.watchmanager.theme.ThemeFragment;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.weather.WeatherPagerFragment;

public class Metro2Fragment extends WMFragment {
    /**
     * Shows the connection state and also anchors the unbond popup.
     */
    private ImageView watchIcon;
    /**
     * One listener serves every tile and the watch icon, and picks its action by view id.
     */
    private MetroClickListener clickListener = new MetroClickListener();

    private TextView watchNameView;
    private TextView watchModelView;
    private TextView statusText;

    /**
     * The popup and both dialogs are built lazily on first use and then reused.
     */
    private PopupWindow unbondPopup;
    AlertDialog unbondDialog;
    ProgressDialog progressDialog;

    /**
     * Obtained in onAttach and set to null in onDetach, so each attach fetches it again.
     */
    private BluetoothHeadsetManager headsetManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered on the activity itself, so onDetach must unregister it from that same
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("iwds.uniconnect.action.connected_address");
        filter.addAction("iwds.uniconnect.action.disconnected_address");
        activity.registerReceiver(connectionReceiver, filter);

        if (headsetManager == null) {
            headsetManager = BluetoothHeadsetManager.getDefault();
        }
        // Initialization runs only if the manager reports it is not initialized yet.
        if (!headsetManager.isInitialize()) {
            headsetManager.initialize(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_metro2, container,
                false);

        root.findViewById(R.id.watch_theme).setOnClickListener(
                clickListener);
        root.findViewById(R.id.contact).setOnClickListener(clickListener);
        root.findViewById(R.id.weather).setOnClickListener(clickListener);
        root.findViewById(R.id.health).setOnClickListener(clickListener);
        root.findViewById(R.id.market).setOnClickListener(clickListener);
        root.findViewById(R.id.notification).setOnClickListener(clickListener);
        root.findViewById(R.id.ota).setOnClickListener(clickListener);
        root.findViewById(R.id.settings).setOnClickListener(clickListener);

        watchNameView = (TextView)root.findViewById(R.id.watch_name);
        watchModelView = (TextView)root.findViewById(R.id.watch_model);

        watchIcon = (ImageView) root.findViewById(R.id.icon_watch);
        watchIcon.setOnClickListener(clickListener);

        statusText = (TextView)root.findViewById(R.id.watch_status);

        // No broadcast is replayed for a connection that already exists, so name and model come
        // from the stored preferences, with "" when nothing is stored. The name view gets "model"
        // and the model view gets "facture".
        if (isWatchConnected()) {
            watchIcon.setImageResource(R.drawable.ic_watch_connected);
            statusText.setVisibility(View.GONE);

            SharedPreferences sp = getActivity().getSharedPreferences("device_address", Context.MODE_PRIVATE);
            watchNameView.setText(sp.getString("model", ""));
            watchModelView.setText(sp.getString("facture", ""));
        } else {
            // Until a connected broadcast arrives, the status line reads "connecting".
            watchIcon.setImageResource(R.drawable.ic_watch_disconnected);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.label_connecting);
        }

        return root;
    }

    @Override
    public void onDetach() {
        // This runs before super.onDetach, while getActivity still returns the activity the
        // receiver was registered on.
        getActivity().unregisterReceiver(connectionReceiver);

        if (headsetManager != null) {
            // Releases the headset manager and drops the reference.
            headsetManager.cancellationBluetoothHeadset();
            headsetManager = null;
        }

        super.onDetach();
    }

    /**
     * Messages sent from the unbond worker thread are handled on the thread this Handler was
     * created on, so the dialog and activity work runs off the worker.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once app.unbond has returned.
                case -1: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Detached meanwhile (screen closed or recreated): no activity to start from.
                    if (getActivity() == null) {
                        break;
                    }
                    Intent intent = new Intent(getActivity(), WatchManagerActivity.class);
                    startActivity(intent);
                    break;
                }

                default:
                    break;
            }
        };
    };

    /**
     * Maps each tile id to a fragment class name, which FragmentActivity opens through the
     * "fragment" extra. Contact and OTA show a toast and stop when no watch is connected. The
     * watch icon shows the popup and returns without launching anything.
     */
    private final class MetroClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Stays null for any id not listed, so nothing is launched.
            String className = null;

            switch (v.getId()) {
                case R.id.watch_theme:
                    className = ThemeFragment.class.getName();
                    break;
                case R.id.contact:
                    if (!isWatchConnected()) {
                        Toast.makeText(getActivity(), R.string.conectstate_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    className = ContactFragment.class.getName();
                    break;
                case R.id.weather:
                    className = WeatherPagerFragment.class.getName();
                    break;
                case R.id.health:
                    className = HealthExerciseFragment.class.getName();
                    break;
                case R.id.market:
                    className = MarketFragment.class.getName();
                    break;
                case R.id.notification:
                    className = NotificationFragment.class.getName();
                    break;
                case R.id.ota:
                    if (!isWatchConnected()) {
                        Toast.makeText(getActivity(), R.string.conectstate_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    className = OtaFragment.class.getName();
                    break;
                case R.id.settings:
                    className = SettingsFragment.class.getName();
                    break;
                case R.id.icon_watch:
                    // Closes a popup that is already showing before it is shown again.
                    dismissPopup();

                    if (unbondPopup == null) {
                        unbondPopup = new PopupWindow(getActivity());
                        TextView unbond = new TextView(getActivity());
                        unbond.setBackgroundResource(R.drawable.bg_button);
                        unbond.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                        // Adds 10dp of vertical padding, converted to pixels for the current
                        // display.
                        unbond.setPadding(0, Utils.dp2px(getActivity(), 10), 0, Utils.dp2px(getActivity(), 10));
                        unbond.setText(R.string.unbond);
                        unbond.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The confirmation dialog is built on first use and reused on
                                    // later taps.
                                    if (unbondDialog == null) {
                                        unbondDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.title_unbonded)
                                        .setMessage(R.string.msg_unbonded)
                                        .setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog is created with cancelable false, so it
                                                // stays up until the handler dismisses it after
                                                // unbonding.
                                                if (progressDialog == null) {
                                                    String title = getString(R.string.title_connection);
                                                    String message = getString(R.string.text_disconnecting);
                                                    progressDialog = ProgressDialog.show(getActivity(), title, message, false, false);
                                                } else {
                                                    if (!progressDialog.isShowing()) {
                                                        progressDialog.show();
                                                    }
                                                }
                                                // The application is fetched here so the worker
                                                // thread never calls getActivity.
                                                final WatchManagerApplication app = (WatchManagerApplication)getActivity().getApplication();
                                                new Thread(new Runnable(){
                                                    public void run() {
                                                        // Unbonding runs off the main thread; the -1 message
                                                        // returns control to the handler.
                                                        app.unbond();
                                                         handler.sendEmptyMessage(-1);
                                                       }
                                              }).start();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null)
                                        .create();
                                    }

                                    // Stops the same dialog from being shown twice.
                                    if (!unbondDialog.isShowing()) {
                                        unbondDialog.show();
                                    }

                                    // The popup closes once the confirmation dialog is up.
                                    dismissPopup();
                                }
                            });

                        unbondPopup.setContentView(unbond);
                        // A full-width popup that is only as tall as its content.
                        unbondPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Lets the popup take focus and receive touches outside its bounds.
                        unbondPopup.setOutsideTouchable(true);
                        unbondPopup.setFocusable(true);
                    }

                    // Drops the popup down just below the watch icon.
                    unbondPopup.showAsDropDown(watchIcon);
                    return;
            }

            // Only tile ids that set a class name reach this point.
            if (className != null) {
                Intent intent = new Intent(getActivity(), FragmentActivity.class);
                intent.putExtra("fragment", className);
                startActivity(intent);
            }
        }
    }

    /**
     * Its action checks use equals on intent.getAction(), which must be one of the two actions
     * registered in onAttach.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("iwds.uniconnect.action.connected_address")) {
                DeviceDescriptor deviceDescriptor = intent.<DeviceDescriptor> getParcelableExtra("DeviceDescriptor");
                // Preferences are written only when the descriptor is present, but the icon and
                // status still switch to connected without it.
                if (null != deviceDescriptor) {
                      SharedPreferences sp = getActivity().getSharedPreferences("device_address", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = sp.edit();
                      editor.putString("deviceAddress", deviceDescriptor.devAddress);
                      editor.putString("model", deviceDescriptor.model);
                      editor.putString("facture", deviceDescriptor.manufacture);
                      // commit writes synchronously, so onCreateView sees the new values at once.
                      editor.commit();
                }

                // A broadcast can arrive after onAttach but before onCreateView has assigned the
                // views, hence each null check.
                if (watchIcon != null) {
                    watchIcon.setImageResource(R.drawable.ic_watch_connected);
                }
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                if (null != watchNameView && null != deviceDescriptor) {
                    watchNameView.setText(deviceDescriptor.model);
                }
                if (null != watchModelView && null != deviceDescriptor) {
                    watchModelView.setText(deviceDescriptor.manufacture);
                }

            } else if (action.equals("iwds.uniconnect.action.disconnected_address")) {
                /* Disconnect Bluetooth headset */
                if (BluetoothHeadsetManager.isBlueToothHeadsetConnected()) {
                    // The address comes from the connected branch and is null if no descriptor was
                    // ever stored.
                    SharedPreferences sp = context.getSharedPreferences("device_address", Context.MODE_PRIVATE);
                    String address = sp.getString("deviceAddress", null);
                    // The result only decides whether a log line is written.
                    if (headsetManager.breakBluetoothHeadset(address)) {
                        IwdsLog.d("Kestrel", "Disconnect Bluetooth headset disconnect");
                    }
                }

                if (watchIcon != null) {
                     watchIcon.setImageResource(R.drawable.ic_watch_disconnected);
                }
                if (statusText != null) {
                    // The status line changes from "connecting" to "disconnected".
                    statusText.setText(R.string.label_disconnected);
                    statusText.setVisibility(View.VISIBLE);
                }
                if (watchNameView != null) {
                    // Only the labels are cleared; the stored preferences keep the last device.
                    watchNameView.setText("");
                }
                if (null != watchModelView) {
                    watchModelView.setText("");
                }
            }
        }
    };

    /**
     * Does nothing when the popup was never built or is not showing.
     */
    final void dismissPopup() {
        if (unbondPopup != null && unbondPopup.isShowing()) {
            unbondPopup.dismiss();
        }
    }

    /**
     * Needs the fragment to be attached, because it goes through getActivity.
     */
    private boolean isWatchConnected() {
        WatchManagerApplication app = (WatchManagerApplication) getActivity().getApplication();
        return app.isConnected();
    }

    /**
     * Overrides the "info" default from WMFragment.
     */
    public String getFragmentTag() {
        return "metro2";
    }
}
