/*
 * Robolectric tests of sending the locale and time to the watch. StandInWatch records what the
 * phone sends on each channel and can refuse sends or ask for data. Link-up sends one locale and
 * one time. A time zone change resends only the time, and a locale change resends the locale. A
 * refused send is retried at most three times, and a request from the watch gets one more reply.
 */
package com.solvodor.watchmanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.SyncTimeInfo;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    private static final String LOCALE_CHANNEL = "735f9b94-c67b-5a2a-20d1-79c29ed7a300";
    private static final String TIME_CHANNEL = "bb1609ec-d29d-11e4-ab8f-5404a6abe086";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkUpSendsLocaleAndTimeToTheWatch() {
        StandInWatch.get().linkUp(app);
        idle();

        List<Object> locales = StandInWatch.get().received(LOCALE_CHANNEL);
        assertEquals(1, locales.size());
        // The locale sent equals the default Locale object itself.
        assertEquals(Locale.getDefault(), locales.get(0));
        List<Object> times = StandInWatch.get().received(TIME_CHANNEL);
        assertEquals(1, times.size());
        assertTrue(times.get(0) instanceof SyncTimeInfo);
    }

    @Test
    public void systemChangesSendAgain() {
        StandInWatch.get().linkUp(app);
        idle();

        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        // The time zone change sends the time again and leaves the locale count at one.
        assertEquals(2, StandInWatch.get().received(TIME_CHANNEL).size());
        assertEquals(1, StandInWatch.get().received(LOCALE_CHANNEL).size());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertEquals(2, StandInWatch.get().received(LOCALE_CHANNEL).size());
    }

    @Test
    public void failedSendIsRetriedAtMostThreeTimes() {
        // The locale channel refuses three sends and the time channel four, so the first send plus
        // three retries decides each outcome.
        StandInWatch.get().refuseNext(LOCALE_CHANNEL, 3);
        StandInWatch.get().refuseNext(TIME_CHANNEL, 4);
        StandInWatch.get().linkUp(app);
        idle();

        // Three failures, then the third retry gets through.
        assertEquals(1, StandInWatch.get().received(LOCALE_CHANNEL).size());
        // Four failures: the first send and all three retries failed, and no fifth send came.
        assertEquals(0, StandInWatch.get().received(TIME_CHANNEL).size());
    }

    @Test
    public void watchRequestIsAnswered() {
        StandInWatch.get().linkUp(app);
        idle();

        StandInWatch.get().requestFromPhone(TIME_CHANNEL);
        idle();
        // A request on the time channel is answered with a second time message.
        assertEquals(2, StandInWatch.get().received(TIME_CHANNEL).size());
    }
}
