/*
 * Runs WatchManagerActivity's home screen with Bluetooth on, the first-use flag already cleared,
 * and a shadow headset profile, then drives the watch link through StandInWatch. It checks how the
 * icon, status and name views follow the link going up and down, and which fragment each tile
 * opens. It checks that the device address and model are saved on connect and that a link loss
 * disconnects the headset. It also covers the unbond flow from the watch icon's popup, through
 * confirmation and a progress dialog, to relaunch. Unbond results are waited for by polling
 * isBonded, because the unbond finishes off the main thread.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.contact.ContactFragment;
import com.solvodor.watchmanager.health.HealthExerciseFragment;
import com.solvodor.watchmanager.market.MarketFragment;
import com.solvodor.watchmanager.notification.NotificationFragment;
import com.solvodor.watchmanager.ota.OtaFragment;
import com.solvodor.watchmanager.settings.SettingsFragment;
import com.solvodor.watchmanager.theme.ThemeFragment;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.weather.WeatherPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Metro2FragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WatchManagerActivity> controller;
    private WatchManagerActivity activity;
    /**
     * A shadow BluetoothHeadset registered as the HEADSET profile proxy, so a test can add a
     * connected device and then see it dropped.
     */
    private BluetoothHeadset headset;

    @Before
    public void setUp() {
        // Both Bluetooth permissions are granted so that Bluetooth calls made while the home runs
        // are not refused for lack of permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Setting the first-use flag to false makes setup land on the home screen instead of the
        // first-launch pages.
        app.getSharedPreferences(Utils.SP_FIRST_USE, Context.MODE_PRIVATE).edit()
                .putBoolean(Utils.SP_FIRST_USE, false).commit();
        // The controller is kept so that a test can recreate the activity later.
        controller = Robolectric.buildActivity(WatchManagerActivity.class).setup().visible();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads which drawable resource the watch icon was created from, so the connected and
     * disconnected pictures can be told apart.
     */
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.icon_watch)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a tile and returns the "fragment" extra of the next started activity, or null when
     * the click started nothing.
     */
    private String opened(int tile) {
        activity.findViewById(tile).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("fragment");
    }

    @Test
    public void homeFollowsTheLinkAndOpensEachScreen() {
        assertEquals(R.drawable.ic_watch_disconnected, icon());
        assertEquals(app.getString(R.string.label_connecting), text(R.id.watch_status));
        // Before any link, tiles that need the watch start nothing and show the connection tip.
        // The toast shadow is reset between the two checks so the second cannot pass on the first
        // toast.
        assertNull(opened(R.id.contact));
        assertEquals(app.getString(R.string.conectstate_tip), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(opened(R.id.ota));
        assertEquals(app.getString(R.string.conectstate_tip), ShadowToast.getTextOfLatestToast());

        // After link up, the status line is hidden, the name and model views are filled, and the
        // address and model are saved in the device_address preferences.
        StandInWatch.get().linkUp(app);
        idle();
        assertEquals(R.drawable.ic_watch_connected, icon());
        assertEquals(View.GONE, activity.findViewById(R.id.watch_status).getVisibility());
        assertEquals("W1", text(R.id.watch_name));
        assertEquals("Solvodor", text(R.id.watch_model));
        SharedPreferences sp = app.getSharedPreferences("device_address", Context.MODE_PRIVATE);
        assertEquals("00:11:22:33:44:55", sp.getString("deviceAddress", null));
        assertEquals("W1", sp.getString("model", null));

        // With the link up, each tile opens its own fragment.
        assertEquals(ThemeFragment.class.getName(), opened(R.id.watch_theme));
        assertEquals(ContactFragment.class.getName(), opened(R.id.contact));
        assertEquals(WeatherPagerFragment.class.getName(), opened(R.id.weather));
        assertEquals(HealthExerciseFragment.class.getName(), opened(R.id.health));
        assertEquals(MarketFragment.class.getName(), opened(R.id.market));
        assertEquals(NotificationFragment.class.getName(), opened(R.id.notification));
        assertEquals(OtaFragment.class.getName(), opened(R.id.ota));
        assertEquals(SettingsFragment.class.getName(), opened(R.id.settings));

        // Link down turns the icon back to disconnected, shows the disconnected label and empties
        // the name view.
        StandInWatch.get().linkDown(app);
        idle();
        assertEquals(R.drawable.ic_watch_disconnected, icon());
        assertEquals(app.getString(R.string.label_disconnected), text(R.id.watch_status));
        assertEquals("", text(R.id.watch_name));
    }

    @Test
    public void disconnectDropsTheWatchHeadset() {
        StandInWatch.get().linkUp(app);
        idle();
        // The watch's address is added as a connected headset device only after link up, so only
        // the following link down can remove it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);

        StandInWatch.get().linkDown(app);
        idle();
        assertTrue(headset.getConnectedDevices().isEmpty());
    }

    @Test
    public void unbondTakesTheLinkDownAndReopensTheLauncher() throws Exception {
        StandInWatch.get().linkUp(app);
        idle();
        // Clicking the watch icon opens a popup whose content view starts the unbond. Confirming
        // the dialog then shows a progress dialog that stays up until the unbond ends.
        activity.findViewById(R.id.icon_watch).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_unbonded), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());

        // The unbond completes off the main thread. The loop polls isBonded every 50 ms up to 100
        // times, then waits 100 ms and idles so the posted results run.
        for (int i = 0; i < 100 && StandInWatch.get().isBonded(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();
        assertFalse(StandInWatch.get().isConnected());
        assertFalse(((WatchManagerApplication) app).isConnected());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // The relaunch intent is fed to a new activity to check that the home comes back in its
        // disconnected, connecting state.
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchManagerActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(WatchManagerActivity.class, launcher).setup().visible().get();
        idle();
        assertEquals(R.drawable.ic_watch_disconnected, icon());
        assertEquals(app.getString(R.string.label_connecting), text(R.id.watch_status));
    }

    @Test
    public void unbondEndingAfterTheHomeWasRecreatedLeavesTheNewHome() throws Exception {
        StandInWatch.get().linkUp(app);
        idle();
        activity.findViewById(R.id.icon_watch).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the watch holds the unbond until the home has been recreated
        synchronized (StandInWatch.get()) {
            idle();
            // The field now points at the recreated activity, so the checks below read the new
            // home's views.
            activity = controller.recreate().get();
        }
        for (int i = 0; i < 100 && StandInWatch.get().isBonded(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();
        // The new home shows the disconnected icon, so the end of the unbond reached it and not
        // the destroyed one.
        assertEquals(R.drawable.ic_watch_disconnected, icon());
        assertFalse(((WatchManagerApplication) app).isConnected());
    }
}
