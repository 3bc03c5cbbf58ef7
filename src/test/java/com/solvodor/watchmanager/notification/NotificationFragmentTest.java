/*
 * Opens NotificationFragment in FragmentActivity and checks the app list it builds from
 * NotificationOperator rows, its access-status text, and how its switches behave depending on
 * whether the secure setting names this app's listener. setUp turns on Bluetooth, installs two
 * labelled packages and seeds three rows with counts, one of them for a package that is never
 * installed. One test then shows that a switch turned off stops forwarding through
 * NotificationsListenerService, using NotificationForwardingTest's helpers.
 */
package com.solvodor.watchmanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    private static final String MAIL = "com.example.mail";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NotificationForwardingTest.install(app, NotificationForwardingTest.CHAT, "Chat");
        NotificationForwardingTest.install(app, MAIL, "Mail");
        seed(NotificationForwardingTest.CHAT, 3);
        seed(MAIL, 5);
        // This package is not installed, and the list shows only two rows, so its row is left out.
        seed("com.example.gone", 9);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void seed(String packageName, int count) {
        // Each seeded row is enabled and given a count; the list orders apps by these counts.
        NoticeAppItem item = new NoticeAppItem(packageName);
        item.enabled = true;
        item.count = count;
        NotificationOperator.getInstance(app).save(item);
    }

    private void setListenerAccess(String flat) {
        // The secure setting holds listener components as "package/class"; the fragment's status
        // and switches depend on whether this app's listener is named.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", flat);
    }

    private FragmentActivity open() {
        return Robolectric.buildActivity(FragmentActivity.class, new Intent(app, FragmentActivity.class)
                .putExtra("fragment", NotificationFragment.class.getName())).setup().get();
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void listsAppsByFrequencyAndASwitchTurnedOffStopsThatApp() {
        setListenerAccess(app.getPackageName() + "/" + NotificationsListenerService.class.getName());
        FragmentActivity activity = open();

        TextView status = (TextView) activity.findViewById(R.id.accessibility_enabler);
        assertEquals(app.getString(R.string.accessibility_enabled), status.getText().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Mail, seeded with 5, comes before Chat, seeded with 3, so higher counts are listed
        // first.
        assertEquals("Mail", label(row(list, 0)));
        View chat = row(list, 1);
        assertEquals("Chat", label(chat));
        Switch toggle = (Switch) chat.findViewById(R.id._switch);
        assertTrue(toggle.isEnabled());
        assertTrue(toggle.isChecked());

        toggle.setChecked(false);
        // Turning the switch off writes enabled=false to the stored row straight away.
        assertFalse(NotificationOperator.getInstance(app).queryNotification(NotificationForwardingTest.CHAT).enabled);
        StandInWatch.get().linkUp(app);
        NotificationsListenerService listener =
                Robolectric.buildService(NotificationsListenerService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(
                NotificationForwardingTest.CHAT, NotificationForwardingTest.CHAT, 1, null, 1000, 0,
                NotificationForwardingTest.notification(app, "Alice", "hi"), Process.myUserHandle(),
                null, 1L));
        // With the row off, a notification from Chat is not sent even though the watch is linked.
        assertEquals(0, NotificationForwardingTest.watchGot().size());

        activity.findViewById(R.id.config).performClick();
        // The config button opens the system's notification-listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutListenerAccessTheSwitchesAreOffAndSaveNothing() {
        // Names only another app's listener, so this app has no access.
        setListenerAccess("com.other.app/com.other.app.Listener");
        FragmentActivity activity = open();

        TextView status = (TextView) activity.findViewById(R.id.accessibility_enabler);
        assertEquals(app.getString(R.string.accessibility_disabled), status.getText().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Switch toggle = (Switch) row(list, 0).findViewById(R.id._switch);
        // Without access every switch is disabled and unchecked.
        assertFalse(toggle.isEnabled());
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        toggle.setChecked(false);
        // Toggling the switches anyway saves nothing, so Mail keeps the enabled state it was
        // seeded with.
        assertTrue(NotificationOperator.getInstance(app).queryNotification(MAIL).enabled);
    }
}
