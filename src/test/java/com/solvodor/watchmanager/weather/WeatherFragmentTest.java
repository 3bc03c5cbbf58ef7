package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** A saved city's page: the stored forecast, pull to refresh, and a city the server doesn't know. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        WeatherTestData.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        WeatherTestData.settle();
        WeatherTestData.startServer();
        TestSupport.resetSingletons();
    }

    /**
     * Simulates a downward drag: a down at y=50, ten moves in equal steps, then an up at
     * 50+distance. For example, a distance of 400 moves 40 pixels per step and ends at y=450.
     */
    private static void pull(View frame, float distance) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50 + distance * i / 10, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }

    @Test
    public void showsTheStoredForecastAndAPullFetchesItAgain() throws Exception {
        City2Show city = WeatherTestData.city(app, "615702", "Paris", false, System.currentTimeMillis());
        // Today is 19 with a range of 13~23, matching the texts asserted below; the other four
        // pairs fill days 1 to 4.
        WeatherTestData.days(app, city, "c", 19, 13, 23, 14, 22, 13, 19, 15, 26, 14, 25);
        final FragmentActivity activity = WeatherTestData.openPager();
        // Index 1 is the Paris page; index 0 is the located page.
        assertEquals("19\u00b0C", WeatherTestData.texts(activity, R.id.current_temp).get(1));
        assertEquals("13~23\u00b0C", WeatherTestData.texts(activity, R.id.temps).get(1));
        // update_time is current and the seeded "--:--" still shows, so the page was built from
        // stored rows without a fetch.
        assertEquals("Updated --:--", WeatherTestData.texts(activity, R.id.update_time).get(1));

        View page = WeatherTestData.pager(activity).getChildAt(1);
        // 400 pixels triggers a refresh, unlike the 20-pixel drag in aShortPullDoesNotRefresh.
        pull(page.findViewById(R.id.view_pager_ptr_frame), 400);
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"Updated --:--".equals(WeatherTestData.texts(activity, R.id.update_time).get(1));
            }
        });
        WeatherTestData.settle();
        WeatherInfo today = new WeatherOperator(app).query(null, "woeid=? and day_of_week_int=0",
                new String[] { "615702" }, null, null, null);
        // The refetch replaced the seeded day-0 row, which now has a real clock time.
        assertNotEquals("--:--", today.updateTime);
        // Still five rows: the refetch overwrote the seeded days rather than adding to them.
        assertEquals(5, new WeatherOperator(app).queryAll("woeid=?", new String[] { "615702" }, null).size());
    }

    @Test
    public void storedDaysWithoutTodayAreFetchedAgain() throws Exception {
        City2Show city = WeatherTestData.city(app, "615702", "Paris", false, System.currentTimeMillis());
        WeatherTestData.days(app, city, "c", 19, 13, 23, 14, 22, 13, 19, 15, 26, 14, 25);
        // Deleting day 0 leaves four days. Although update_time is current, the page must treat
        // the set as incomplete and fetch again.
        new WeatherOperator(app).delete("woeid=? and day_of_week_int=0", new String[] { "615702" });
        final FragmentActivity activity = WeatherTestData.openPager();
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WeatherTestData.texts(activity, R.id.update_time).get(1).matches("Updated \\d\\d:\\d\\d");
            }
        });
        WeatherTestData.settle();
        assertEquals(5, new WeatherOperator(app).queryAll("woeid=?", new String[] { "615702" }, null).size());
    }

    @Test
    public void aStoppedModelStopsLocatingAndADroppedOneEndsItsThread() throws Exception {
        // Threads alive before the model exists are recorded, so that only threads it starts are
        // watched later.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        WeatherModel2 model = new WeatherModel2(app, false);
        // No fix: the location client asks again every two seconds until stopped.
        model.getWeatherOfHere("c");
        // Unregistering stops the model. After five seconds of idle main-looper time no task may
        // remain scheduled, so the two-second retry must be gone.
        model.unRegistCallback(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // With the only reference dropped, the wait below forces collection and finalization until
        // no new locate_network thread is alive.
        model = null;
        final Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        threads.removeAll(before);
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                System.gc();
                System.runFinalization();
                for (Thread thread : threads) {
                    // Only threads started during this test are checked, so an older
                    // locate_network thread cannot fail it.
                    if (thread.getName().equals("locate_network") && thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void aShortPullDoesNotRefresh() throws Exception {
        City2Show city = WeatherTestData.city(app, "615702", "Paris", false, System.currentTimeMillis());
        WeatherTestData.days(app, city, "c", 19, 13, 23, 14, 22, 13, 19, 15, 26, 14, 25);
        FragmentActivity activity = WeatherTestData.openPager();

        // A 20-pixel drag stays short of a refresh, so "--:--" must remain after all work settles.
        pull(WeatherTestData.pager(activity).getChildAt(1).findViewById(R.id.view_pager_ptr_frame), 20);
        WeatherTestData.settle();
        assertEquals("Updated --:--", WeatherTestData.texts(activity, R.id.update_time).get(1));
    }

    @Test
    public void aPullWithoutNetworkReportsOnce() throws Exception {
        City2Show city = WeatherTestData.city(app, "615702", "Paris", false, System.currentTimeMillis());
        WeatherTestData.days(app, city, "c", 19, 13, 23, 14, 22, 13, 19, 15, 26, 14, 25);
        FragmentActivity activity = WeatherTestData.openPager();
        // Going offline after the pager opens means that only the pull's request hits the closed
        // port.
        WeatherTestData.offline();
        pull(WeatherTestData.pager(activity).getChildAt(1).findViewById(R.id.view_pager_ptr_frame), 400);
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.network_error));
            }
        });
        WeatherTestData.settle();
        // Settling and one more main-looper idle flush late callbacks, so a second network-error
        // toast would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsTheCityError() throws Exception {
        // An update_time of 0 makes the city stale, so opening the pager makes a fetch for a woeid
        // the server has no weather for.
        WeatherTestData.city(app, "999", "Atlantis", false, 0);
        WeatherTestData.openPager();
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.error_city));
            }
        });
    }
}
