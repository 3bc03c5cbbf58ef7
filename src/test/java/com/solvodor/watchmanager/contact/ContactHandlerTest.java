/*
 * Robolectric tests of ContactHandler, run against FakeProvider registered under the contacts
 * authority. The helpers seed raw contact, contact, phone and e-mail rows through the
 * application's content resolver. contactsFile points the handler's contactsFilePath field at a
 * file in external storage. One test writes the contacts to a vCard file and restores them. The
 * other makes the path a folder, runs the read and restore threads until they end, and checks that
 * nothing is broadcast, deleted or left open.
 */
package com.solvodor.watchmanager.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.solvodor.iwds.datatransactor.elf.ContactInfo;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactHandlerTest {
    static final String CONTACTS = "content://com.android.contacts/";

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** Contacts live in Robolectric's external storage, which is new for each test. */
    static File contactsFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "contacts.vcf");
        // The path is set by field name through TestSupport, so this must run before
        // backupContacts or restoreContacts; the returned file lets a test read what the backup
        // wrote.
        TestSupport.set(ContactHandler.class.getName(), "contactsFilePath", file.getPath());
        return file;
    }

    static void insert(String path, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // The arguments alternate column name and value, so an odd count throws at i + 1. Every
        // value is stored as its String.valueOf text, and SQLite's integer affinity turns numeric
        // text such as "7" back into an integer in integer columns.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(CONTACTS + path), values);
    }

    /** A contact: raw contact, contact row, then phones and e-mails as type/value pairs. */
    static void contact(int rawId, String name, Object[] phones, Object... emails) {
        insert("raw_contacts", "_id", rawId, "version", 1);
        // The contact row id is rawId + 100, so raw contact 7 becomes contact 107, and phones and
        // e-mails link to that id. has_phone_number is 1 only when the phone array is non-empty.
        insert("contacts", "_id", rawId + 100, "name_raw_contact_id", rawId, "display_name", name,
                "has_phone_number", phones.length > 0 ? 1 : 0);
        // Each pair is a type then a value, stored as data2 and data1.
        for (int i = 0; i < phones.length; i += 2) {
            insert("data/phones", "contact_id", rawId + 100, "data2", phones[i], "data1", phones[i + 1]);
        }
        for (int i = 0; i < emails.length; i += 2) {
            insert("data/emails", "contact_id", rawId + 100, "data2", emails[i], "data1", emails[i + 1]);
        }
    }

    @Test
    public void backupThenRestoreGivesTheSameContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        File file = contactsFile();
        // The first contact has three phones of types 2, 3 and 5. The second has no phones and a
        // name with a semicolon, a comma and a backslash, so the round trip also covers escaping
        // in the file.
        contact(7, "Ann Lee", new Object[] { 2, "+86 138 0000", 3, "010-1234", 5, "555" }, 1, "ann@x.org");
        contact(12, "Bob; Jr, \\o/", new Object[0], 2, "bob@y.org", 3, "b@z.org");
        ContactHandler handler = ContactHandler.getInstance(app);

        List<ContactInfo> contacts = handler.getContactInfo(null);
        // The list read with a null argument is both what is written and what the restored list is
        // compared against.
        handler.backupContacts(contacts);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Lines end in CRLF, the file starts with a vCard 3.0 header, and the first contact comes
        // first. The type 5 phone is written with TYPE=HOME,FAX, and raw id 12 is written as UID.
        assertTrue(text, text.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\n"));
        assertTrue(text, text.contains("\r\nTEL;TYPE=HOME,FAX:555\r\n") && text.contains("\r\nUID:12\r\n"));

        List<ContactInfo> restored = handler.restoreContacts();
        // Comparing toString output checks order and every field of each contact at once.
        assertEquals(contacts.toString(), restored.toString());
        // The second restored contact keeps operation 0, raw id 12 and its name with the escaped
        // characters read back as typed. Its e-mails print as type:value.
        assertEquals("ContactInfo[operation=0, raw_id=12, name=Bob; Jr, \\o/, phones=[], emails=[2:bob@y.org, 3:b@z.org]]",
                restored.get(1).toString());
    }

    /** Waits for the handler's threads of the given name to end. */
    private static void join(String name) throws InterruptedException {
        // Only live threads are listed, so a thread that has already ended is skipped. A match is
        // any thread whose class name ends in the given name, and join blocks until each one
        // finishes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith(name)) {
                thread.join();
            }
        }
    }

    @Test
    public void aBackupOrRestoreThatFailsLosesNothingAndClosesItsCursors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeProvider provider = Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        contact(7, "Ann", new Object[] { 2, "138" });
        ContactHandler handler = ContactHandler.getInstance(app);
        // A folder in place of the file: it can't be written nor read.
        TestSupport.set(ContactHandler.class.getName(), "contactsFilePath",
                Environment.getExternalStorageDirectory().getPath());

        // The method name keeps its capital S as declared in ContactHandler.
        handler.StartReadContactsThread(app);
        join("ReadContactsThread");
        // After the failed read, the sync state stays CONTACTS_STATE_UNKNOWN and no broadcast
        // containing "contact.backuped" was sent.
        assertEquals(ContactUtils.CONTACTS_STATE_UNKNOWN, ContactUtils.getContactsSyncstate(app));
        assertFalse(shadowOf(app).getBroadcastIntents().toString().contains("contact.backuped"));
        // FakeProvider records every cursor it handed out, so this checks that the failing path
        // closed each of them.
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }

        handler.StartRestoreContactsThread();
        join("RestoreContactsThread");
        // A restore that cannot read the file must leave the seeded raw contact in place, so one
        // row remains.
        Cursor raw = app.getContentResolver().query(Uri.parse(CONTACTS + "raw_contacts"), null, null, null, null);
        assertEquals(1, raw.getCount());
        raw.close();
    }
}
