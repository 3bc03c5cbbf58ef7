/*
 * Checks that notifications reaching NotificationsListenerService or
 * NotificationAccessibilityService become NotificationInfo messages on the UUID channel of a
 * linked StandInWatch, and that each one sent is counted per package through NotificationOperator.
 * setUp installs a labelled package and links the watch before creating the listener. Tests post
 * StatusBarNotifications built either with Notification.Builder or in the old
 * ticker-and-content-view form from notification(), then read what arrived through watchGot, which
 * idles the main looper first. Other cases cover which notifications are dropped and how the
 * content string is put together. NotificationFragmentTest reuses the static helpers.
 */
package com.solvodor.watchmanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.NotificationInfo;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationForwardingTest {

    /**
     * Channel on which the watch receives forwarded notifications.
     */
    static final String UUID = "5a177e43-82e6-d483-b7e3-d7072047e346";
    /**
     * Installed with the label "Chat", which the tests expect as appName and title.
     */
    static final String CHAT = "com.example.chat";

    private Application app;
    private NotificationsListenerService listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The package is installed before anything is posted, so the label lookup finds it.
        install(app, CHAT, "Chat");
        // The watch is linked before the listener is created, so posts are sent rather than held
        // back.
        StandInWatch.get().linkUp(app);
        listener = Robolectric.buildService(NotificationsListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Shared with NotificationFragmentTest. The label is set as nonLocalizedLabel, so label
     * lookups return it without any string resource.
     */
    public static void install(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A notification as an app of old builds it: ticker text and a content view of one or two texts. */
    static Notification notification(Application app, String ticker, String... shown) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        if (shown.length > 0) {
            // Borrows this app's own layout only for its two text views, so the RemoteViews can be
            // inflated in the test. The first text goes to file_name and the optional second one
            // to modified_time.
            notification.contentView = new RemoteViews(app.getPackageName(), R.layout.file_browser_item);
            notification.contentView.setTextViewText(R.id.file_name, shown[0]);
            if (shown.length > 1) notification.contentView.setTextViewText(R.id.modified_time, shown[1]);
        }
        return notification;
    }

    private void post(String packageName, Notification notification, long postTime) {
        // Only the package and the post time vary; the post time is expected back as the message's
        // updateTime.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                1000, 0, notification, Process.myUserHandle(), null, postTime));
    }

    static List<Object> watchGot() {
        // Idles first so that work queued by a post has reached the watch before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return StandInWatch.get().received(UUID);
    }

    @Test
    public void aPostedNotificationReachesTheWatchAndIsCounted() {
        // As an app of today builds it: no content view and no ticker.
        post(CHAT, new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Dave").setContentText("Are you free?").build(), 1234567L);

        List<Object> got = watchGot();
        assertEquals(1, got.size());
        NotificationInfo info = (NotificationInfo) got.get(0);
        assertEquals(CHAT, info.packageName);
        assertEquals("Chat", info.appName);
        // The title sent is the app's label, not the notification's content title.
        assertEquals("Chat", info.title);
        // The content title and the content text are joined by a colon with no space.
        assertEquals("Dave:Are you free?", info.content);
        assertEquals(1234567L, info.updateTime);
        NoticeAppItem row = NotificationOperator.getInstance(app).queryNotification(CHAT);
        // The first notification sent creates the package's row with count 1, and the row is
        // enabled.
        assertEquals(1, row.count);
        assertTrue(row.enabled);

        post(CHAT, notification(app, "Alice", "Alice", "See you at five"), 1234999L);
        // An old-style notification with two texts in its view gives the same "first:second" form,
        // and the count rises to 2.
        assertEquals("Alice:See you at five", ((NotificationInfo) watchGot().get(1)).content);
        assertEquals(2, NotificationOperator.getInstance(app).queryNotification(CHAT).count);

        post(CHAT, new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Download complete").build(), 1L);
        post(CHAT, new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentText("Battery saver is on").build(), 2L);
        post(CHAT, new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher).build(), 3L);
        // With only a title or only a text, that part alone is the content and no colon is added.
        // With neither, nothing is sent, so five posts give four messages.
        assertEquals(4, watchGot().size());
        assertEquals("Download complete", ((NotificationInfo) watchGot().get(2)).content);
        assertEquals("Battery saver is on", ((NotificationInfo) watchGot().get(3)).content);
    }

    @Test
    public void ownSystemSwitchedOffAndEmptyNotificationsAreNotSent() {
        // Posts from this app itself and from the system UI package are dropped.
        post(app.getPackageName(), notification(app, "Self", "mine"), 1L);
        post("com.android.systemui", notification(app, "System", "battery"), 1L);
        // A ticker with no content view is dropped, and so is a view whose only text is empty.
        post(CHAT, notification(app, "Alice"), 1L);
        post(CHAT, notification(app, "Alice", ""), 1L);
        assertEquals(0, watchGot().size());
        // No row exists afterwards, so a package is counted only when something is actually sent.
        assertNull(NotificationOperator.getInstance(app).queryNotification(CHAT));

        NoticeAppItem off = new NoticeAppItem(CHAT);
        off.enabled = false;
        NotificationOperator.getInstance(app).save(off);
        // A row saved as switched off stops sending, and its count stays at 0.
        post(CHAT, notification(app, "Alice", "See you"), 1L);
        assertEquals(0, watchGot().size());
        assertEquals(0, NotificationOperator.getInstance(app).queryNotification(CHAT).count);
    }

    @Test
    public void messengersAreSentTheirTickerAndUnknownAppsTheirPackageName() {
        // A messenger package is sent its ticker text as the content, even though it has no
        // content view.
        post("com.tencent.mm", notification(app, "Ann: hi"), 5L);
        // This package was never installed, so appName falls back to the package name.
        post("org.unknown", notification(app, "Tom", "hello"), 6L);

        List<Object> got = watchGot();
        assertEquals(2, got.size());
        assertEquals("Ann: hi", ((NotificationInfo) got.get(0)).content);
        NotificationInfo unknown = (NotificationInfo) got.get(1);
        assertEquals("org.unknown", unknown.appName);
        assertEquals("Tom:hello", unknown.content);
    }

    @Test
    public void theContentIsTheSendersNameAndTheLastText() {
        // A two-text view gives "first:second".
        post(CHAT, notification(app, null, "Bob Stone", "Quarterly report attached"), 1L);
        // When the first text already holds "name: message", only the name before the colon is
        // kept and the last text follows, giving "Tom:hello".
        post(CHAT, notification(app, null, "Tom: hi", "hello"), 2L);
        // Spaces are not trimmed: " Ann" and " hey" give " Ann: hey".
        post(CHAT, notification(app, null, " Ann", " hey"), 3L);
        // A single text is sent on its own.
        post(CHAT, notification(app, null, "Lunch?"), 4L);
        Notification big = notification(app, null, "Eve", "Running late");
        // an expanded view of the other app's own layout can't be built here: the normal one is read
        big.bigContentView = new RemoteViews(CHAT, 0x7f030fff);
        post(CHAT, big, 5L);

        List<Object> got = watchGot();
        assertEquals("Bob Stone:Quarterly report attached", ((NotificationInfo) got.get(0)).content);
        assertEquals("Tom:hello", ((NotificationInfo) got.get(1)).content);
        assertEquals(" Ann: hey", ((NotificationInfo) got.get(2)).content);
        assertEquals("Lunch?", ((NotificationInfo) got.get(3)).content);
        assertEquals("Eve:Running late", ((NotificationInfo) got.get(4)).content);
    }

    @Test
    public void anAccessibilityNotificationEventReachesTheWatch() {
        NotificationAccessibilityService service =
                Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        // Called by hand, since building the service does not connect it.
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(CHAT);
        event.getText().add("Bob");
        // The event text supplies the sender and the attached notification's view supplies the
        // message. The "ignored" ticker does not appear in the asserted content.
        event.setParcelableData(notification(app, "ignored", "Lunch at noon"));
        // The event carries no post time, so updateTime can only be checked as no earlier than the
        // moment before the call.
        long before = System.currentTimeMillis();
        service.onAccessibilityEvent(event);

        List<Object> got = watchGot();
        assertEquals(1, got.size());
        NotificationInfo info = (NotificationInfo) got.get(0);
        assertEquals(CHAT, info.packageName);
        assertEquals("Chat", info.appName);
        assertEquals("Bob:Lunch at noon", info.content);
        assertTrue(info.updateTime >= before);
        assertEquals(1, NotificationOperator.getInstance(app).queryNotification(CHAT).count);

        AccessibilityEvent plain = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        plain.setPackageName(CHAT);
        plain.getText().add("Toast text");
        service.onAccessibilityEvent(plain);
        // An event with no notification attached is not sent, so the list keeps its single
        // message.
        assertEquals(1, watchGot().size());
    }
}
