/*
 * Robolectric tests of contact syncing. StandInWatch records what the phone sends on each channel
 * UUID and can send replies back. The first test drains the services the application started. The
 * second seeds contacts in FakeProvider, creates ContactSyncService and links a watch. It then
 * checks that the contacts file goes out first, and then one ContactInfo per later raw contact
 * change. That includes changes made after the service is destroyed and created again.
 */
package com.solvodor.watchmanager.contact;

import static com.solvodor.watchmanager.contact.ContactHandlerTest.CONTACTS;
import static com.solvodor.watchmanager.contact.ContactHandlerTest.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncServiceTest {
    private static final String UUID = "c654f802-de98-11e4-8feb-5404a6abe086";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static void rawContact(int id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // FakeProvider notifies observers of the raw_contacts URI after the update, and that
        // notification is what the service reacts to.
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse(CONTACTS + "raw_contacts"),
                values, "_id = " + id, null);
    }

    private static List<Object> sentSince(int from) {
        // Advancing the main looper by 200 ms lets delayed work run. Taking the sublist from an
        // index lets each step check only what was sent after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<Object> sent = StandInWatch.get().received(UUID);
        return sent.subList(from, sent.size());
    }

    @Test
    public void theAppStartsTheContactServices() {
        List<String> started = new ArrayList<String>();
        // getNextStartedService removes each recorded intent, so the loop ends at null after
        // reading every start. Names are short, relative to the package.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            started.add(intent.getComponent().getShortClassName());
        }
        assertTrue(started.toString(), started.containsAll(java.util.Arrays.asList(".contact.ContactSyncService",
                ".contact.SmsService", ".contact.CalllogService", ".contact.PhoneService")));
    }

    @Test
    public void aNewWatchGetsTheContactsFileThenEachChange() throws Exception {
        Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        File file = ContactHandlerTest.contactsFile();
        contact(7, "Ann", new Object[] { 2, "138" });
        contact(8, "Bob", new Object[] { 1, "139" });
        ServiceController<ContactSyncService> service = Robolectric.buildService(ContactSyncService.class).create();

        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent backuped = new Intent(ContactSyncService.CONTACTS_BACKUPED_ACTION);
        // The backup runs off the main thread, so this polls up to 100 times with 50 ms sleeps,
        // about 5 seconds, for the backed-up broadcast.
        for (int i = 0; i < 100 && !shadowOf(app).getBroadcastIntents().toString().contains(backuped.toString()); i++) {
            Thread.sleep(50);
        }
        // The first and only item sent on link-up is the contacts file.
        assertEquals("[" + file + "]", sentSince(0).toString());
        // Until the watch answers, the state reads CONTACTS_STATE_SYNC_FAILED; the reply below
        // moves it to CONTACTS_STATE_SYNC_SUCCESS.
        assertEquals(ContactUtils.CONTACTS_STATE_SYNC_FAILED, ContactUtils.getContactsSyncstate(app));
        assertEquals("00:11:22:33:44:55", ContactUtils.getWatchMacAddress(app));

        StandInWatch.get().sendToPhone(UUID, "contacts_sync_success");
        // The success reply makes the phone send nothing further.
        assertEquals(0, sentSince(1).size());
        assertEquals(ContactUtils.CONTACTS_STATE_SYNC_SUCCESS, ContactUtils.getContactsSyncstate(app));

        // An account sync clearing the dirty flag deletes nothing on the watch.
        rawContact(8, "dirty", 0);
        assertEquals(0, sentSince(1).size());

        // A version bump on an existing raw contact is sent as operation 1 with the contact's
        // current fields.
        rawContact(7, "version", 2);
        assertEquals("[ContactInfo[operation=1, raw_id=7, name=Ann, phones=[2:138], emails=[]]]",
                sentSince(1).toString());
        contact(9, "Cid", new Object[0], 1, "cid@x.org");
        // A newly inserted contact is sent as operation 0.
        assertEquals("[ContactInfo[operation=0, raw_id=9, name=Cid, phones=[], emails=[1:cid@x.org]]]",
                sentSince(2).toString());
        rawContact(8, "deleted", 1);
        // Setting deleted to 1 is sent as operation 2, carrying only the raw id and an empty name.
        assertEquals("[ContactInfo[operation=2, raw_id=8, name=, phones=[], emails=[]]]", sentSince(3).toString());

        // The service destroyed and created again still sends a rename.
        service.destroy();
        Robolectric.buildService(ContactSyncService.class).create();
        // Everything sent so far is counted, so the assertion below sees only what the new
        // instance sends.
        int sent = sentSince(0).size();
        ContentValues rename = new ContentValues();
        rename.put("display_name", "Anna");
        // The rename goes to contact row 107, which is raw contact 7 plus 100. The version bump
        // that follows is what produces the update carrying the new name.
        app.getContentResolver().update(Uri.parse(CONTACTS + "contacts"), rename, "_id = 107", null);
        rawContact(7, "version", 3);
        assertEquals("[ContactInfo[operation=1, raw_id=7, name=Anna, phones=[2:138], emails=[]]]",
                sentSince(sent).toString());
    }
}
