/*
 * Tests HealthExerciseFragment's three pages against data saved through the step and heart-rate
 * operators. setUp makes every AsyncTask run inline and fixes the start of today. open() then
 * hosts the fragment and idles the main looper, so the loaded values are on screen before the
 * assertions. The tests check five things: today's totals and heart-rate figures, live updates
 * when HealthExerciseService hears the watch, the fallback when there is no data, the sleep ring
 * animation, and the activities that the detail buttons open.
 */
package com.solvodor.watchmanager.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.SleepMonitorDetailsActivity;
import com.solvodor.watchmanager.StepDetailsActivity;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.util.UUIDS;
import com.solvodor.watchmanager.view.CircularProgressDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class HealthExerciseFragmentTest {

    /**
     * One day in milliseconds, 86,400,000. It puts test data on the day before today.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private FragmentActivity activity;
    /**
     * Taken from the fragment's own todayStart, so saved rows fall in the same day the fragment
     * counts.
     */
    private long today;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each AsyncTask body runs on the calling thread. Its results are then posted to the main
        // looper, where idle() delivers them.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        today = HealthExerciseFragment.todayStart();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View open() {
        activity = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("fragment", HealthExerciseFragment.class.getName())).setup().get();
        // Idling after setup lets the posted results of the load reach the views.
        idle();
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysStepsAndHeartRatesRefreshesOnNewDataAndOpensTheHistory() {
        TodayStepsOperator steps = new TodayStepsOperator(RuntimeEnvironment.getApplication());
        steps.save(HealthExerciseServiceTest.hour(today, 8, 120));
        steps.save(HealthExerciseServiceTest.hour(today, 9, 300));
        // This row is from yesterday, so its 5000 steps must not count toward today.
        steps.save(HealthExerciseServiceTest.hour(today - DAY, 9, 5000));
        HeartRateOperator rates = new HeartRateOperator(RuntimeEnvironment.getApplication());
        // The readings are saved out of time order. The latest by time is 70 at today+3000, not
        // the last one saved.
        rates.save(HealthExerciseServiceTest.rate(today + 3000, 70));
        rates.save(HealthExerciseServiceTest.rate(today + 1000, 88));
        rates.save(HealthExerciseServiceTest.rate(today + 2000, 61));
        rates.save(HealthExerciseServiceTest.rate(today - 1000, 150));

        View root = open();
        // Today's steps are 120+300 = 420. Yesterday's 5000 is left out.
        assertEquals("420", text(root, R.id.health_step_number));
        // The current rate is the reading with the latest time (70). Max 88 and min 61 cover only
        // today, so yesterday's 150 is ignored.
        assertEquals("70", text(root, R.id.health_heart_rate_number));
        assertEquals("88", text(root, R.id.health_heart_rate_max_num));
        assertEquals("61", text(root, R.id.health_heart_rate_min_num));

        // The service has to exist and the watch has to be linked before sending, or the new data
        // is not heard.
        Robolectric.buildService(HealthExerciseService.class).create();
        StandInWatch.get().linkUp(activity);
        idle();
        StandInWatch.get().sendToPhone(UUIDS.HEALTH, HealthExerciseServiceTest.hour(today, 10, 80));
        StandInWatch.get().sendToPhone(UUIDS.HEALTH, HealthExerciseServiceTest.rate(today + 4000, 95));
        idle();
        // 420+80 = 500 steps. 95 is both the newest reading and above the old max of 88.
        assertEquals("500", text(root, R.id.health_step_number));
        assertEquals("95", text(root, R.id.health_heart_rate_number));
        assertEquals("95", text(root, R.id.health_heart_rate_max_num));

        root.findViewById(R.id.health_step_details).performClick();
        assertEquals(StepDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoDataTodayShowsZeroStepsAndNoHeartRate() {
        new HeartRateOperator(RuntimeEnvironment.getApplication())
                .save(HealthExerciseServiceTest.rate(today - 1000, 150));
        View root = open();
        // With no step rows the total reads "0". With only yesterday's rate, the current rate
        // shows the no-data string and the max shows "-".
        assertEquals("0", text(root, R.id.health_step_number));
        assertEquals(activity.getString(R.string.health_rate_no_data),
                text(root, R.id.health_heart_rate_number));
        assertEquals("-", text(root, R.id.health_heart_rate_max_num));
    }

    @Test
    public void sleepPageShowsTodayAnimatesItsRingWhenShownAndOpensTheDetails() {
        View root = open();
        ((ViewPager) root.findViewById(R.id.health_exercise_vp)).setCurrentItem(2, false);
        idle();

        assertEquals(new SimpleDateFormat("M/d/yyyy").format(new Date()), text(root, R.id.health_sleep_date));
        assertEquals(3, ((LinearLayout) root.findViewById(R.id.health_sleep_rank)).getChildCount());
        CircularProgressDrawable ring = (CircularProgressDrawable)
                ((ImageView) root.findViewById(R.id.health_sleep_iv)).getDrawable();
        // Two seconds of main looper time let the ring animation reach its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.75416666f, ring.getProgress(), 0.0001f);

        // The progress is cleared first, so reaching the same value again proves the broadcast
        // replayed the animation.
        ring.setProgress(0f);
        activity.sendBroadcast(new Intent("com.solvodor.action.PLAY_SLEEP_ANIM_ACTION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.75416666f, ring.getProgress(), 0.0001f);

        root.findViewById(R.id.health_more_sleep).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepMonitorDetailsActivity.class.getName(), details.getComponent().getClassName());
        SleepMonitorDetailsActivity detailsActivity =
                Robolectric.buildActivity(SleepMonitorDetailsActivity.class, details).setup().get();
        // The back icon on the details page finishes that activity.
        detailsActivity.findViewById(R.id.sleep_icon_back).performClick();
        assertTrue(detailsActivity.isFinishing());
    }
}
