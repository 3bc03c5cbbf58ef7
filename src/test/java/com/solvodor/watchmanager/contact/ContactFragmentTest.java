/*
 * Tests the contact settings and quick-reply screens, built in FragmentActivity and found under
 * the tag "info". The SMS and phone sync switches write to the "contact" shared preferences, and
 * turning phone sync off sends the watch a PhoneState. The headset switch follows connection
 * broadcasts only for the watch's own address and disables phone sync while that headset is
 * connected. Quick replies come from R.array.sms, and an edit is kept when the screen reopens and
 * reaches the watch on its next link. Each screen is built after Bluetooth and a headset proxy are
 * in place.
 */
package com.solvodor.watchmanager.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.SolvodorSwitchPreference;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Bluetooth is enabled and a HEADSET proxy supplied before setup, so the fragment can obtain
     * the headset profile; idling then runs what setup posted.
     */
    private Fragment open(Class<? extends Fragment> type) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                Shadow.newInstanceOf(BluetoothHeadset.class));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("fragment", type.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag("info");
    }

    /**
     * Preferences are drawn as rows of the fragment's android.R.id.list, so a click goes through
     * the row that holds the preference, the same path a tap takes.
     */
    private static void click(PreferenceFragment fragment, Preference preference) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesWritePreferencesAndTellTheWatch() {
        // The service is created and bound by hand: setComponentNameAndServiceForBindService makes
        // a bindService call for PhoneService receive this binder.
        PhoneService service = Robolectric.buildService(PhoneService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                service.onBind(null));
        StandInWatch.get().linkUp(app);
        PreferenceFragment fragment = (PreferenceFragment) open(ContactFragment.class);
        SolvodorSwitchPreference sms = (SolvodorSwitchPreference) fragment.findPreference("sync_sms");
        SolvodorSwitchPreference phone = (SolvodorSwitchPreference) fragment.findPreference("sync_phone");
        SolvodorSwitchPreference headset = (SolvodorSwitchPreference) fragment.findPreference("bluetooth_headset");
        // The "fast_sms" preference does not exist on this screen.
        assertEquals(null, fragment.findPreference("fast_sms"));
        assertTrue(sms.isChecked() && phone.isChecked());
        // The headset switch starts disabled, because no headset connection has been seen yet.
        assertFalse(headset.isEnabled());

        click(fragment, sms);
        // The default passed is true, so false proves that the click wrote the preference.
        assertFalse(app.getSharedPreferences("contact", 0).getBoolean("sms", true));
        assertFalse(sms.isChecked());

        click(fragment, phone);
        assertFalse(app.getSharedPreferences("contact", 0).getBoolean("phone", true));
        List<Object> sent = StandInWatch.get().received("3e164e8e-57c9-0e70-5635-04059ed9c5ee");
        // The last message on this channel after turning phone sync off is compared by its
        // toString text.
        assertEquals("PhoneState[state=-2, number=null, name=null]", sent.get(sent.size() - 1).toString());
    }

    /**
     * Broadcasts a headset connection change for the device at the given address, then idles the
     * looper so the receiver runs.
     */
    private void headsetState(String address, int state) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHeadsetSwitchFollowsTheWatchOnlyAndBluetoothOffDoesNotCrashIt() throws Exception {
        ContactFragment fragment = (ContactFragment) open(ContactFragment.class);
        // The watch's address as if stored (the stand-in proxy would answer before the switches exist).
        Field address = ContactFragment.class.getDeclaredField("deviceAddress");
        // setAccessible is needed because deviceAddress is not accessible from the test.
        address.setAccessible(true);
        address.set(fragment, "00:11:22:33:44:55");
        SolvodorSwitchPreference phone = (SolvodorSwitchPreference) fragment.findPreference("sync_phone");
        SolvodorSwitchPreference headset = (SolvodorSwitchPreference) fragment.findPreference("bluetooth_headset");

        // A connection from another address is ignored: the headset switch stays disabled and
        // unchecked, and phone sync stays enabled.
        headsetState("AA:BB:CC:DD:EE:FF", BluetoothProfile.STATE_CONNECTED);
        assertFalse(headset.isEnabled() || headset.isChecked());
        assertTrue(phone.isEnabled());

        // The watch's own address connecting enables and checks the headset switch and disables
        // phone sync.
        headsetState("00:11:22:33:44:55", BluetoothProfile.STATE_CONNECTED);
        assertEquals(app.getString(R.string.label_connected), headset.getSummary());
        assertTrue(headset.isEnabled() && headset.isChecked());
        assertFalse(phone.isEnabled());

        // A disconnect unchecks the switch and enables phone sync again; whether the switch stays
        // enabled is not checked here.
        headsetState("00:11:22:33:44:55", BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(app.getString(R.string.label_disconnected), headset.getSummary());
        assertFalse(headset.isChecked());
        assertTrue(phone.isEnabled());

        // Bluetooth turned off: the proxy goes, the switch stays enabled and a tap is no crash.
        fragment.onServiceDisconnected(BluetoothProfile.HEADSET);
        // The test passes if this click throws nothing after the proxy is gone.
        click(fragment, headset);
    }

    @Test
    public void quickRepliesListTheArrayAndAnEditIsKeptAndSentToTheWatch() {
        SmsListFragment fragment = (SmsListFragment) open(SmsListFragment.class);
        ListView list = fragment.getListView();
        // The list mirrors the array in length and order.
        String[] replies = app.getResources().getStringArray(R.array.sms);
        assertEquals(replies.length, list.getCount());
        assertEquals(replies[1], list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fragment's editText is the input shown in the dialog, and it starts with the row's
        // text.
        EditText edit = fragment.editText;
        assertEquals(replies[1], edit.getText().toString());
        edit.setText("On my way");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On my way", list.getItemAtPosition(1));
        // Only the edited row changes.
        assertEquals(replies[0], list.getItemAtPosition(0));

        // An empty reply is refused with a tip.
        shadowOf(list).performItemClick(1);
        edit.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.null_sms_tips), ShadowToast.getTextOfLatestToast());
        // The refused empty reply leaves the earlier edit in place.
        assertEquals("On my way", list.getItemAtPosition(1));

        // The screen opened again lists the edit, and the watch gets it on its next link.
        list = ((SmsListFragment) open(SmsListFragment.class)).getListView();
        assertEquals("On my way", list.getItemAtPosition(1));
        // PhoneService is created after the edit, so on link it sends the stored reply; the second
        // message on its channel must match the state built by PhoneServiceTest.state, compared as
        // text.
        Robolectric.buildService(PhoneService.class).create();
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneServiceTest.state(-1, "sms_1", "On my way").toString(),
                StandInWatch.get().received(PhoneServiceTest.UUID).get(1).toString());
    }
}
