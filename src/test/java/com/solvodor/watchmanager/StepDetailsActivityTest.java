/*
 * Saves daily step records through EverydayStepsOperator, then opens StepDetailsActivity to check
 * its list. Days with zero steps are left out. The remaining days appear in the order saved, each
 * with a year above a month/day date and a step count. Back finishes the activity, and an empty
 * history shows the empty view in place of the list. Async tasks run inline, so the list is loaded
 * by the time setup and an idle return.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.watchmanager.health.EverydayStepsInfo;
import com.solvodor.watchmanager.health.EverydayStepsOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class StepDetailsActivityTest {

    @Before
    public void setUp() {
        // Each AsyncTask command runs at once on the calling thread, so loading finishes during
        // setup instead of on a background thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * The month is written 1-based and converted to Calendar's 0-based month. clear() zeroes every
     * field first, so the stored date is midnight of that day in the default time zone, saved as a
     * string of milliseconds.
     */
    private static void saveDay(int year, int month, int day, int steps) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        EverydayStepsInfo info = new EverydayStepsInfo();
        info.date = String.valueOf(calendar.getTimeInMillis());
        info.steps = steps;
        new EverydayStepsOperator(RuntimeEnvironment.getApplication()).save(info);
    }

    private static StepDetailsActivity open() {
        StepDetailsActivity activity = Robolectric.buildActivity(StepDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsStoredDaysWithStepsInStoredOrderAndBackGoesBack() {
        // Three days are saved with the middle one at 0 steps, so the list shows two rows: 3/7
        // with 1234 steps, then 3/9.
        saveDay(2015, 3, 7, 1234);
        saveDay(2015, 3, 8, 0);
        saveDay(2015, 3, 9, 56);

        StepDetailsActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.health_step_details_lv);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The date 2015, 3, 7 comes back as "2015\n3/7", with the month shown 1-based again.
        assertEquals("2015\n3/7", ((TextView) first.findViewById(R.id.date)).getText().toString());
        assertEquals("1234 steps", ((TextView) first.findViewById(R.id.step)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2015\n3/9", ((TextView) second.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.step_details_empty_view).getVisibility());

        activity.findViewById(R.id.step_icon_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() {
        StepDetailsActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.health_step_details_lv);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_details_empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
