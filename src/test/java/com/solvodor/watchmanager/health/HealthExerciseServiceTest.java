/*
 * Tests HealthExerciseService, which stores the health objects the watch sends. The service starts
 * with the app. Each stepsor heart-rate object received on UUIDS.HEALTH is saved through its
 * operator, and every saved object sends ACTION_UPDATE_HEALTH_UI. RestartHealthServiceReceiver
 * starts the service again only for its restart action. The static builders hour, day and rate are
 * shared with HealthExerciseFragmentTest.
 */
package com.solvodor.watchmanager.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.util.UUIDS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthExerciseServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * The date is the day's start in milliseconds, written as a decimal string, the same form the
     * operators store.
     */
    static TodayStepsInfo hour(long day, int hour, int steps) {
        TodayStepsInfo info = new TodayStepsInfo();
        info.date = String.valueOf(day);
        info.hour = hour;
        info.steps = steps;
        return info;
    }

    static EverydayStepsInfo day(long day, int steps) {
        EverydayStepsInfo info = new EverydayStepsInfo();
        info.date = String.valueOf(day);
        info.steps = steps;
        return info;
    }

    static HeartRateInfo rate(long time, int rate) {
        HeartRateInfo info = new HeartRateInfo();
        info.time = time;
        info.rate = rate;
        return info;
    }

    /**
     * Idling lets the service handle the object on the main looper before the caller makes any
     * assertion.
     */
    private void watchSends(Object object) {
        StandInWatch.get().sendToPhone(UUIDS.HEALTH, object);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int updates() {
        // Counts every broadcast with the update action recorded since the app started, so the
        // count only grows from one call to the next.
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (HealthExerciseService.ACTION_UPDATE_HEALTH_UI.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startsWithTheApp() {
        boolean started = false;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // With |=, any matching intent among all started services is enough for the test to
            // pass.
            started |= new ComponentName(app, HealthExerciseService.class).equals(intent.getComponent());
        }
        assertTrue(started);
    }

    @Test
    public void storesWhatTheWatchSendsAndTheSameHourOrDayAgainUpdatesItsRow() {
        // The service is created and the watch linked first, because objects sent earlier would
        // not be heard.
        Robolectric.buildService(HealthExerciseService.class).create().startCommand(0, 1);
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        long today = HealthExerciseFragment.todayStart();

        watchSends(hour(today, 9, 300));
        watchSends(hour(today, 10, 500));
        watchSends(day(today, 800));
        watchSends(rate(today + 1000, 72));
        assertEquals(4, updates());

        watchSends(hour(today, 9, 350));
        watchSends(day(today, 850));
        watchSends(rate(today + 1000, 75));
        // A plain string is not a health object, so the count goes 4+3 = 7 and not 8.
        watchSends("something else");
        assertEquals(7, updates());

        // Sending hour 9 again replaced 300 with 350 in the same row. The rows come back in hour
        // order, 9 then 10.
        List<TodayStepsInfo> hours = new TodayStepsOperator(app).queryAll("hour");
        assertEquals(2, hours.size());
        assertEquals(350, hours.get(0).steps);
        assertEquals(500, hours.get(1).steps);
        List<EverydayStepsInfo> days = new EverydayStepsOperator(app).queryAll();
        // The second report for the same day updates its one row to 850.
        assertEquals(1, days.size());
        assertEquals(850, days.get(0).steps);
        assertEquals(String.valueOf(today), days.get(0).date);
        List<HeartRateInfo> rates = new HeartRateOperator(app).queryAll();
        // A second reading at the same time replaces the first, so one row is left with rate 75.
        assertEquals(1, rates.size());
        assertEquals(75, rates.get(0).rate);
    }

    @Test
    public void restartActionStartsTheServiceOthersDoNot() {
        // Clears the service starts recorded at app start, so only the receiver's own starts are
        // seen.
        shadowOf(app).clearStartedServices();
        RestartHealthServiceReceiver receiver = new RestartHealthServiceReceiver();

        // Neither boot completion nor an intent with no action starts anything.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, new Intent("solvodor.intent.action.RESTART_SERVICE"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HealthExerciseService.class.getName(), started.getComponent().getClassName());
    }
}
