/*
 * Robolectric tests of PhoneService with FakeProvider under the sms and contacts authorities and a
 * shadow that counts ended calls. After a watch links up, the test checks the quick replies sent
 * to the watch and the ringing call it is told about. It also checks that calls are not forwarded
 * while a headset is connected or phone sync is off, and that watch commands end a call or end it
 * and reply by SMS. Last, it checks that a service created again after a destroy reports a call
 * once.
 */
package com.solvodor.watchmanager.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.PhoneState;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

/**
 * CallEnder replaces TelecomManager.endCall for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneServiceTest.CallEnder.class)
public class PhoneServiceTest {
    static final String UUID = "3e164e8e-57c9-0e70-5635-04059ed9c5ee";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class CallEnder extends ShadowTelecomManager {
        /**
         * This count is static, so it is shared across tests and is reset to zero in tearDown.
         */
        static int ended;

        @Override
        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @After
    public void tearDown() {
        CallEnder.ended = 0;
        TestSupport.resetSingletons();
    }

    /**
     * Builds the message the watch and phone exchange: a state code, a number and a name.
     */
    static PhoneState state(int state, String number, String name) {
        PhoneState s = new PhoneState();
        s.state = state;
        s.number = number;
        s.name = name;
        return s;
    }

    private static String text(Object o) {
        // Expectations compare by text, so two PhoneState objects with the same fields match.
        return o.toString();
    }

    @Test
    public void callsGoToTheWatchAndTheWatchEndsOrRepliesToThem() {
        Robolectric.setupContentProvider(FakeProvider.class, "sms");
        Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        ContentValues phone = new ContentValues();
        phone.put("data1", "123");
        phone.put("display_name", "Ann");
        // This phone row lets the service resolve number 123 to the name Ann.
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), phone);
        // startCommand passes flags 0 and start id 1.
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();

        // The quick replies, one per array item.
        String[] replies = app.getResources().getStringArray(R.array.sms);
        List<Object> sent = StandInWatch.get().received(UUID);
        // Link-up sends one message per R.array.sms item. Item 1 goes out as state -1, number
        // "sms_1" and the reply text as name.
        assertEquals(replies.length, sent.size());
        assertEquals(text(state(-1, "sms_1", replies[1])), text(sent.get(1)));

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ringing call from 123 is sent as state 1 with the contact name looked up.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(Looper.getMainLooper()).idle();
        sent = StandInWatch.get().received(UUID);
        assertEquals(replies.length + 1, sent.size());
        assertEquals(text(state(1, "123", "Ann")), text(sent.get(replies.length)));

        // Not while a headset takes the call, nor with phone sync off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        // The idle change comes while the headset is connected, and the ringing from 456 comes
        // after the "phone" preference in "contact" is set false. The assertion below shows
        // neither was sent.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_DISCONNECTED);
        app.getSharedPreferences("contact", 0).edit().putBoolean("phone", false).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "456");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(replies.length + 1, StandInWatch.get().received(UUID).size());

        // State 0 from the watch makes the service end the call.
        StandInWatch.get().sendToPhone(UUID, state(0, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CallEnder.ended);

        // State 21 ends the call and sends the name field, "busy", as an SMS to the number. The
        // message is also stored as a sent row, type 2, in the SMS provider.
        StandInWatch.get().sendToPhone(UUID, state(21, "123", "busy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CallEnder.ended);
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("123", params.getDestinationAddress());
        assertEquals("busy", params.getText());
        Cursor row = app.getContentResolver().query(SMS.CONTENT_URI, null, "type = 2", null, null);
        row.moveToFirst();
        assertEquals("123", row.getString(row.getColumnIndex("address")));
        assertEquals("busy", row.getString(row.getColumnIndex("body")));
        row.close();

        // Created again after a destroy, the service tells the watch of a call once.
        service.destroy();
        // The new instance gets start id 2, and sync is turned back on before the next call.
        Robolectric.buildService(PhoneService.class).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        int count = StandInWatch.get().received(UUID).size();
        app.getSharedPreferences("contact", 0).edit().putBoolean("phone", true).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more message: the destroyed instance no longer reports the call.
        assertEquals(count + 1, StandInWatch.get().received(UUID).size());
    }
}
