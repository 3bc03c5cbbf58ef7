/*
 * Tests that CalllogService, created after three calls are in the log, sends the watch a marker
 * record and then the recent calls, newest first, on the first link. After that it sends only new
 * missed calls as they arrive, and it does not resend the snapshot after a relink. FakeProvider
 * serves the "call_log" authority, so inserts go through the content resolver. Each insert idles
 * the main looper so that observers run.
 */
package com.solvodor.watchmanager.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalllogServiceTest {
    /**
     * Messages sent to the watch are read back under this channel id.
     */
    private static final String UUID = "90cc8a7a-fb8e-11e4-a9c3-5404a6abe086";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Duration is fixed at 30 s; isNew fills Calls.NEW.
     */
    private void call(String number, int type, long date, int isNew) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        values.put(Calls.NEW, isNew);
        values.put(Calls.DURATION, 30);
        app.getContentResolver().insert(Calls.CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelUpSendsMarkerAndRecentCallsThenNewMissedCalls() {
        Robolectric.setupContentProvider(FakeProvider.class, "call_log");
        call("111", Calls.OUTGOING_TYPE, 1000, 0);
        call("222", Calls.INCOMING_TYPE, 2000, 0);
        call("333", Calls.VOICEMAIL_TYPE, 3000, 0);
        // The service is created after the three inserts, so those calls form its snapshot.
        Robolectric.buildService(CalllogService.class).create();

        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> sent = StandInWatch.get().received(UUID);
        assertEquals(3, sent.size());
        // The first record is the marker, with _id -1.
        assertTrue(sent.get(0).toString().startsWith("CalllogInfo[_id=-1,"));
        // 222 (date 2000) comes before 111 (date 1000), newest first, and with only three records
        // the voicemail entry 333 is left out.
        assertTrue(sent.get(1).toString().contains("number=222"));
        assertTrue(sent.get(2).toString().contains("number=111"));

        call("444", Calls.MISSED_TYPE, 4000, 1);
        // The incoming call 555 with NEW 0 adds nothing, so the count is 4 only because of the
        // missed call 444.
        call("555", Calls.INCOMING_TYPE, 5000, 0);
        sent = StandInWatch.get().received(UUID);
        assertEquals(4, sent.size());
        // type=3 is Calls.MISSED_TYPE, and newflag=1 carries its NEW value.
        assertTrue(sent.get(3).toString(), sent.get(3).toString().contains("newflag=1, number=444, type=3"));

        // A reconnect does not replay the snapshot again.
        StandInWatch.get().linkDown(app);
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, StandInWatch.get().received(UUID).size());
    }
}
