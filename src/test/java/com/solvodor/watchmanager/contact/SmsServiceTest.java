/*
 * Robolectric tests of SmsService. They insert an incoming message into FakeProvider's sms table
 * and check what StandInWatch receives on the SMS channel. A contact phone row lets the service
 * fill in the sender's name. Turning the "sms" preference off in the "contact" preferences stops
 * forwarding.
 */
package com.solvodor.watchmanager.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.solvodor.iwds.StandInWatch;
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
public class SmsServiceTest {
    private static final String UUID = "fcb3bc51-f75a-eb06-ee1a-2907f966e1a5";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeProvider.class, "sms");
        Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        ContentValues phone = new ContentValues();
        phone.put("data1", "+86 138-0000");
        phone.put("display_name", "Ann");
        // The stored number has a country prefix, a space and a hyphen, and the test checks that
        // the sent address is still matched to this name.
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), phone);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void receive(String address, String body, long date) {
        ContentValues sms = new ContentValues();
        // Type 1 is the inbox type in Android's SMS provider.
        sms.put("type", 1);
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        app.getContentResolver().insert(SMS.CONTENT_URI, sms);
        // The insert notifies observers, and idling the main looper lets the service react before
        // the test reads what was sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newSmsGoesToTheWatchUnlessSyncSmsIsOff() {
        Robolectric.buildService(SmsService.class).create().startCommand(0, 1);
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();

        // The date is set one second ahead of now and must come through unchanged in the sent
        // message.
        long date = System.currentTimeMillis() + 1000;
        receive("+86 138-0000", "See you at 5", date);
        List<Object> sent = StandInWatch.get().received(UUID);
        assertEquals(1, sent.size());
        String info = sent.get(0).toString();
        // The address arrives as 1380000, without the +86 prefix, the space or the hyphen, and the
        // contact lookup fills in person=Ann.
        assertTrue(info, info.contains("address=1380000, body=See you at 5"));
        assertTrue(info, info.contains("date=" + date));
        assertTrue(info, info.contains("person=Ann"));

        app.getSharedPreferences("contact", 0).edit().putBoolean("sms", false).commit();
        // With sync off this message is not forwarded, so the count stays at one.
        receive("10086", "Your bill", date + 1000);
        assertEquals(1, StandInWatch.get().received(UUID).size());
    }
}
