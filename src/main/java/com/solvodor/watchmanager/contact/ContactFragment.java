/*
 * Settings screen for contact features. It has a switch that connects or disconnects the Bluetooth
 * headset profile for a saved device address, and two switches that store SMS and phone sync
 * choices. onAttach sets up three asynchronous collaborators: a headset profile proxy, a receiver
 * for headset connection-state broadcasts, and a binding to PhoneService; onDetach releases them.
 * The proxy callback and the broadcasts both feed updateHeadsetState, which drives the headset
 * switch. It disables the phone sync switch while the headset is connecting or connected and
 * re-enables it on disconnect. Turning phone sync off also sends a PhoneState through the bound
 * service's transaction model when that model is started.
 */
package com.solvodor.watchmanager.contact;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvodor.iwds.datatransactor.elf.PhoneState;
import com.solvodor.iwds.datatransactor.elf.PhoneStateTransactionModel;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.SolvodorSwitchPreference;
import com.solvodor.watchmanager.R;

import java.lang.reflect.Method;

public class ContactFragment extends PreferenceFragment implements
        BluetoothProfile.ServiceListener, Preference.OnPreferenceChangeListener {
    /**
     * Null until the profile proxy connects, and null again after onServiceDisconnected or
     * onDetach.
     */
    private BluetoothHeadset headset;
    /**
     * When nothing was saved this stays null. The current state is then never queried, and connect
     * or disconnect return false.
     */
    private String deviceAddress;
    private SolvodorSwitchPreference bluetoothHeadsetPref;
    private SolvodorSwitchPreference syncSmsPref;
    private SolvodorSwitchPreference syncPhonePref;
    private HeadsetStateReceiver headsetReceiver;

    /**
     * Set when PhoneService binds and cleared only in onDetach. onServiceDisconnected leaves it as
     * it is.
     */
    private PhoneService.PhoneBinder phoneBinder;

    private ServiceConnection phoneConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            phoneBinder = (PhoneService.PhoneBinder) service;
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        SharedPreferences sPref = activity.getSharedPreferences("device_address",
                Context.MODE_PRIVATE);
        // This one address is used for the proxy state query, the HeadsetStateReceiver filter and
        // the reflective connect and disconnect calls.
        deviceAddress = sPref.getString("deviceAddress", null);

        // The proxy arrives later in onServiceConnected; until then headset is null, and
        // connectHeadset and disconnectHeadset give false.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(activity, this,
                BluetoothProfile.HEADSET);

        headsetReceiver = new HeadsetStateReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        activity.registerReceiver(headsetReceiver, intentFilter);

        Intent intent = new Intent(activity, PhoneService.class);

        // BIND_AUTO_CREATE creates PhoneService if it is not running. phoneBinder stays null until
        // the connection callback, which is why onPreferenceChange checks it.
        activity.bindService(intent, phoneConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addPreferencesFromResource(R.xml.contact_settings);

        bluetoothHeadsetPref = (SolvodorSwitchPreference) findPreference("bluetooth_headset");
        // disable before bluetooth headset proxy is connected
        bluetoothHeadsetPref.setEnabled(false);
        bluetoothHeadsetPref.setOnPreferenceChangeListener(this);

        Preference fastSmsPref = findPreference("fast_sms");
        // The fast_sms entry is declared in the XML but removed at once, so it never shows.
        getPreferenceScreen().removePreference(fastSmsPref);

        SharedPreferences contactPref = getActivity().getSharedPreferences("contact",
                Context.MODE_PRIVATE);

        syncSmsPref = (SolvodorSwitchPreference) findPreference("sync_sms");
        // Both sync switches default to on when the "contact" file has no value.
        // onPreferenceChange writes back to the same keys.
        syncSmsPref.setChecked(contactPref.getBoolean("sms", true));
        syncSmsPref.setOnPreferenceChangeListener(this);

        syncPhonePref = (SolvodorSwitchPreference) findPreference("sync_phone");
        syncPhonePref.setChecked(contactPref.getBoolean("phone", true));
        syncPhonePref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        if (headset != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(
                    BluetoothProfile.HEADSET, headset);
            headset = null;
        }

        getActivity().unregisterReceiver(headsetReceiver);
        // Unbinding does not trigger onServiceDisconnected, so phoneBinder is cleared by hand
        // below.
        getActivity().unbindService(phoneConnection);

        phoneBinder = null;

        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contactsettings, container, false);
    }

    private boolean connectHeadset() {
        boolean result = false;

        try {
            // A null proxy (Bluetooth off) throws here and gives false, as a failed call does.
            Class<? extends BluetoothHeadset> cls = headset.getClass();
            // The connect method is found and invoked by reflection with access forced. Any
            // failure is caught and gives false, including an address that getRemoteDevice rejects
            // as null or malformed.
            Method method = cls.getDeclaredMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);

            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    deviceAddress);

            result = (Boolean) method.invoke(headset, new Object[] {
                    device
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like connectHeadset but calls disconnect, with the same false result on any exception.
     */
    private boolean disconnectHeadset() {
        boolean result = false;

        try {
            Class<? extends BluetoothHeadset> cls = headset.getClass();
            Method method = cls.getDeclaredMethod("disconnect", BluetoothDevice.class);
            method.setAccessible(true);

            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    deviceAddress);

            result = (Boolean) method.invoke(headset, new Object[] {
                    device
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // A preference that names a fragment opens FragmentActivity with that class name in the
        // "fragment" extra, and the click is consumed. Other preferences get the default handling.
        String fragment = preference.getFragment();

        if (fragment != null) {
            if (fragment != null) {
                Intent intent = new Intent(getActivity(), FragmentActivity.class);
                intent.putExtra("fragment", fragment);
                startActivity(intent);
            }

            return true;
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        headset = (BluetoothHeadset) proxy;

        // The query is skipped when no valid address was saved, so the switch stays disabled as
        // set in onActivityCreated.
        if (deviceAddress != null && BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    deviceAddress);
            int state = headset.getConnectionState(device);

            updateHeadsetState(state);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        headset = null;
    }

    private void updateHeadsetState(int state) {
        // CONNECTING leaves the switch checked but disabled, CONNECTED leaves it checked and
        // enabled, and DISCONNECTED leaves it unchecked and enabled. Phone sync can therefore only
        // be toggled again after a DISCONNECTED state.
        switch (state) {
        case BluetoothProfile.STATE_CONNECTING:
            bluetoothHeadsetPref.setEnabled(false);
            bluetoothHeadsetPref.setChecked(true);
            bluetoothHeadsetPref.setSummary(R.string.label_connecting);

            if (syncPhonePref != null) {
                syncPhonePref.setEnabled(false);
            }
            break;

        case BluetoothProfile.STATE_CONNECTED:
            bluetoothHeadsetPref.setEnabled(true);
            bluetoothHeadsetPref.setChecked(true);
            bluetoothHeadsetPref.setSummary(R.string.label_connected);

            if (syncPhonePref != null) {
                syncPhonePref.setEnabled(false);
            }
            break;

        case BluetoothProfile.STATE_DISCONNECTING:
            // DISCONNECTING sets its summary and then falls into default, so the switch is
            // disabled and unchecked until DISCONNECTED arrives. Any other state value runs only
            // the default part and keeps the old summary.
            bluetoothHeadsetPref.setSummary(R.string.text_disconnecting);
        default:
            bluetoothHeadsetPref.setEnabled(false);
            bluetoothHeadsetPref.setChecked(false);
            break;
        case BluetoothProfile.STATE_DISCONNECTED:
            bluetoothHeadsetPref.setEnabled(true);
            bluetoothHeadsetPref.setChecked(false);
            bluetoothHeadsetPref.setSummary(R.string.label_disconnected);

            if (syncPhonePref != null) {
                syncPhonePref.setEnabled(true);
            }
            break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean stateChanged;
        SharedPreferences sp = getActivity().getSharedPreferences("contact",
                Context.MODE_PRIVATE);

        if (preference == bluetoothHeadsetPref) {
            // The boolean result is ignored and true is returned, so the switch shows the
            // requested value at once. The actual outcome reaches it later through a state
            // broadcast for this device.
            if ((Boolean) newValue) {
                connectHeadset();
            } else {
                disconnectHeadset();
            }

            stateChanged = true;
        } else if (preference == syncSmsPref) {
            boolean isChecked = (Boolean) newValue;
            sp.edit().putBoolean("sms", isChecked).commit();
            stateChanged = true;
        } else if (preference == syncPhonePref) {
            boolean isChecked = (Boolean) newValue;
            sp.edit().putBoolean("phone", isChecked).commit();

            // A notice is sent only when phone sync is turned off, the service is bound and its
            // model is started. Otherwise only the stored flag changes.
            if (!isChecked && phoneBinder != null) {
                PhoneStateTransactionModel transactionModel = phoneBinder
                        .getTransactionModel();

                if (transactionModel != null && transactionModel.isStarted()) {
                    PhoneState state = new PhoneState();
                    state.state = -2;
                    transactionModel.send(state);
                }
            }

            stateChanged = true;
        } else {
            // Any other preference returns false, so its new value is not kept.
            stateChanged = false;
        }

        return stateChanged;
    }

    
    private final class HeadsetStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the configured device's headset changes the switch.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                    && device != null && device.getAddress().equals(deviceAddress)) {
                // A broadcast without EXTRA_STATE counts as DISCONNECTED.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED);

                updateHeadsetState(state);
            }
        }
    }
}
