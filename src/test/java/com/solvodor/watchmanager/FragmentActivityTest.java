/*
 * Drives FragmentActivity under Robolectric. The activity is built with a fragment class name in
 * the "fragment" extra and an optional "tag" extra. It adds that fragment and forwards key-up
 * events to it. When Bluetooth is off, it asks for Bluetooth to be enabled and finishes if the
 * user refuses. KeyFragment counts the key-ups it receives, so the forwarding can be checked.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

    /**
     * Public and static with a no-argument constructor, so it can be created from the class name
     * passed in the intent. It returns true from onKeyUp, so the activity's true result can be
     * traced to the fragment.
     */
    public static class KeyFragment extends Fragment implements WMKeyEventCallback {
        int keyUps;

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            keyUps++;
            return true;
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static ActivityController<FragmentActivity> open(Intent intent) {
        return Robolectric.buildActivity(FragmentActivity.class, intent);
    }

    @Test
    public void opensTheNamedFragmentUnderItsTagAndHandsItKeyUps() {
        // Bluetooth is switched on first so the activity has no reason to start the enable
        // request, which this part later checks is absent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FragmentActivity activity = open(new Intent().putExtra("fragment", KeyFragment.class.getName())
                .putExtra("tag", "keys")).setup().get();

        KeyFragment fragment = (KeyFragment) activity.getFragmentManager().findFragmentByTag("keys");
        assertTrue(fragment.isAdded());
        // The activity returns true because the fragment handled the key, and keyUps goes from 0
        // to 1.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, fragment.keyUps);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // Without a tag, the fragment is "info".
        activity = open(new Intent().putExtra("fragment", KeyFragment.class.getName())).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentByTag("info") instanceof KeyFragment);
    }

    @Test
    public void bluetoothOffAsksToEnableAndARefusalFinishes() {
        // Bluetooth is not enabled here, so the activity starts an ACTION_REQUEST_ENABLE request
        // for a result.
        FragmentActivity activity = open(new Intent()).setup().get();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertFalse(activity.isFinishing());
        // Answering the request with RESULT_CANCELED is what makes the activity finish; until then
        // it stays open.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
