/*
 * Tests the music-player choice in SettingsFragment, shown inside FragmentActivity through its
 * "fragment" extra, and the personal-information entry. installPlayer installs a package through
 * NotificationForwardingTest.install and, when asked, registers a receiver for media-button
 * intents. The choice is read back from the "remote_music_propties" preferences under packagename
 * and appName. The first test follows a choice from the list dialog through RemoteMusicService to
 * the media-button broadcast sent for a watch command.
 */
package com.solvodor.watchmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.MusicControlInfo;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.music.RemoteMusicService;
import com.solvodor.watchmanager.notification.NotificationForwardingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs with the default Bluetooth adapter reported as enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void installPlayer(String packageName, String label, boolean takesMediaButtons) {
        NotificationForwardingTest.install(app, packageName, label);
        if (takesMediaButtons) {
            // The receiver class name only needs to be unique per package; the ACTION_MEDIA_BUTTON
            // filter is what makes the package take media buttons.
            ComponentName receiver = new ComponentName(packageName, packageName + ".MediaButtons");
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                    new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

    private FragmentActivity open() {
        return Robolectric.buildActivity(FragmentActivity.class, new Intent(app, FragmentActivity.class)
                .putExtra("fragment", SettingsFragment.class.getName())).setup().get();
    }

    private static SettingsFragment fragment(FragmentActivity activity) {
        // The fragment is looked up by the tag "info".
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("info");
    }

    private SharedPreferences choice() {
        return app.getSharedPreferences("remote_music_propties", Context.MODE_PRIVATE);
    }

    @Test
    public void theChosenPlayerIsKeptAndGetsTheWatchsKeys() {
        // Four packages: three take media buttons and the last does not.
        installPlayer("com.miui.player", "Mi Music", true);
        installPlayer("com.google.android.music", "Play Music", true);
        installPlayer("com.example.radio", "Radio", true);
        installPlayer("com.htc.music", "HTC Music", false);
        FragmentActivity activity = open();
        ListPreference players = (ListPreference) fragment(activity).findPreference("rc_music_key_values");

        assertTrue(players.isEnabled());
        // Only two values are offered: the radio package is left out though it takes media
        // buttons, and the fourth has no receiver.
        assertEquals(2, players.getEntryValues().length);
        assertTrue(Arrays.asList(players.getEntryValues()).contains("com.miui.player"));
        // With no stored choice, opening the screen already stores the second package as the
        // default and shows its label as the summary.
        assertEquals("com.google.android.music", choice().getString("packagename", null));
        assertEquals("Play Music", players.getSummary().toString());

        // The user picks Mi Music in the list's dialog.
        ListView screen = (ListView) activity.findViewById(android.R.id.list);
        // Clicking the preference's row opens its list dialog.
        screen.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The value's index is looked up rather than assumed, so the test does not depend on the
        // order of entries.
        int miui = players.findIndexOfValue("com.miui.player");
        dialog.getListView().performItemClick(null, miui, 0);
        // The list posts its dismiss on the dialog's window, which is never attached here.
        dialog.dismiss();
        // Idling runs the work that stores the new choice and refreshes the summary.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.miui.player", choice().getString("packagename", null));
        assertEquals("Mi Music", choice().getString("appName", null));
        assertEquals("Mi Music", players.getSummary().toString());

        StandInWatch.get().linkUp(app);
        // The service has to be running with the link up before a watch command can reach it.
        Robolectric.buildService(RemoteMusicService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MusicControlInfo next = new MusicControlInfo();
        // A MusicControlInfo with cmd -3, sent on the music UUID, should turn into a media-button
        // broadcast addressed only to the chosen package.
        next.cmd = -3;
        StandInWatch.get().sendToPhone("B0569AA5-53BE-F627-F7E9-2F3012920595", next);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest broadcast is the one the command produced.
        Intent key = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, key.getAction());
        assertEquals("com.miui.player", key.getPackage());
    }

    @Test
    public void withNoKnownPlayerTheChoiceIsDisabledWithItsHint() {
        // Only a package left out of the list is installed, so no player can be offered.
        installPlayer("com.example.radio", "Radio", true);
        FragmentActivity activity = open();
        ListPreference players = (ListPreference) fragment(activity).findPreference("rc_music_key_values");
        assertFalse(players.isEnabled());
        assertEquals(app.getString(R.string.music_hint), players.getSummary().toString());
        // A disabled choice stores no default package.
        assertFalse(choice().contains("packagename"));
    }

    @Test
    public void aStoredChoiceStaysAndPersonalInformationOpensThePersonalScreen() {
        installPlayer("com.miui.player", "Mi Music", true);
        installPlayer("com.google.android.music", "Play Music", true);
        // commit writes synchronously, so the stored choice is in place before the fragment reads
        // it.
        choice().edit().putString("packagename", "com.miui.player").commit();
        FragmentActivity activity = open();
        ListPreference players = (ListPreference) fragment(activity).findPreference("rc_music_key_values");
        assertEquals("com.miui.player", players.getValue());
        assertEquals("Mi Music", players.getSummary().toString());

        ListView screen = (ListView) activity.findViewById(android.R.id.list);
        // Position 1 of the settings list is the personal information entry, which opens
        // FragmentActivity with PersonalFragment under the tag personal_information.
        screen.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.solvodor.watchmanager.account.PersonalFragment", started.getStringExtra("fragment"));
        assertEquals("personal_information", started.getStringExtra("tag"));
    }
}
