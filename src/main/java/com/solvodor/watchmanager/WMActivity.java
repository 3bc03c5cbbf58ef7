/*
 * Base activity that sets up the fragment container and requires Bluetooth. It finishes when the
 * device has no adapter or when the user declines to enable Bluetooth. Each resume asks to enable
 * Bluetooth while it is off. show() replaces the visible fragment and, if that fragment implements
 * WMKeyEventCallback, sends key-up events to it first.
 */
package com.solvodor.watchmanager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class WMActivity extends Activity {

    protected static final int REQUEST_ENABLE_BT = 100;

    protected WMKeyEventCallback mKeyEventCallback;
    protected BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_manager);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Calling finish from onCreate ends the activity without reaching onResume, which is
            // where the adapter is dereferenced.
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A callback that returns true consumes the key, so the default handling is skipped.
        if (mKeyEventCallback != null && mKeyEventCallback.onKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void show(Fragment fragment, boolean addToStack, String tag) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.container, fragment, tag);
        if (addToStack) {
            // With addToStack set, the back key restores the replaced fragment.
            transaction.addToBackStack("back");
        }
        transaction.commit();

        // The callback changes only when the new fragment implements the interface; otherwise the
        // previous one stays in place.
        if (fragment instanceof WMKeyEventCallback) {
            mKeyEventCallback = (WMKeyEventCallback) fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the return from the enable request.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Declining to enable Bluetooth closes the activity.
                if (resultCode != RESULT_OK) {
                    finish();
                }
        }
    }
}
