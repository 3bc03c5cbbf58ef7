package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Page 0: the phone's fix is turned into a place, its forecast is fetched, shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class LocateWeatherFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        WeatherTestData.startServer();
        app = RuntimeEnvironment.getApplication();
        // Both tests rely on the app reading the simulated fix, so the permission is granted
        // before each one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        WeatherTestData.settle();
        // Restores the server port, because aFixNearNoCityShowsTheCityError leaves http.proxyPort
        // on the closed port set by offline.
        WeatherTestData.startServer();
        TestSupport.resetSingletons();
    }

    /**
     * Polls until the first page's city label shows name and exactly five forecast rows for that
     * city are stored. queryAll returns null when nothing matches, hence the null check; five is
     * one row per forecast day.
     */
    private void waitForCity(final FragmentActivity activity, final String name) throws Exception {
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<WeatherInfo> rows = new WeatherOperator(app).queryAll("_city=?", new String[] { name }, null);
                return name.equals(WeatherTestData.texts(activity, R.id.city).get(0)) && rows != null
                        && rows.size() == 5;
            }
        });
    }

    @Test
    public void locatesShowsAndStoresThenRelocatesAfterAMove() throws Exception {
        WeatherTestData.fixAt(app, 39.91, 116.40);
        FragmentActivity activity = WeatherTestData.openPager();
        waitForCity(activity, "Beijing");

        City2Operator cities = new City2Operator(app);
        City2Show located = cities.query(null, "located=1 and unit='c'", null, null, null, null);
        assertEquals("2151330", located.woeid);
        assertEquals("en-US", located.lang);
        // update_time is in epoch milliseconds. A value under a minute old shows the located row
        // was written during this run.
        assertTrue(System.currentTimeMillis() - located.update_time < 60000);
        // The located city is stored once per unit, like the c and f rows that
        // WeatherTestData.city saves.
        assertNotNull(cities.query(null, "located=1 and unit='f'", null, null, null, null));
        String temp = WeatherTestData.texts(activity, R.id.current_temp).get(0);
        // The text is an optional minus, digits and the degree-C suffix, for example "-3°C".
        assertTrue(temp, temp.matches("-?\\d+\u00b0C"));
        assertTrue(WeatherTestData.texts(activity, R.id.temps).get(0).matches("-?\\d+~-?\\d+\u00b0C"));
        assertTrue(WeatherTestData.texts(activity, R.id.update_time).get(0).matches("Updated \\d\\d:\\d\\d"));
        assertNotNull(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable());
        assertFalse(WeatherTestData.texts(activity, R.id.weather).get(0).isEmpty());

        // After the move, relocating through the dialog's positive button must replace the located
        // city, not add one: the count below checks that a single c row remains and now holds
        // London's woeid.
        WeatherTestData.fixAt(app, 51.50, -0.12);
        activity.findViewById(R.id.reLocation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForCity(activity, "London");
        assertEquals(1, cities.queryAll("located=1 and unit='c'", null, null).size());
        assertEquals("44418", cities.query(null, "located=1 and unit='c'", null, null, null, null).woeid);
    }

    @Test
    public void aFixNearNoCityShowsTheCityError() throws Exception {
        // This fix lies in open ocean, where no city is found.
        WeatherTestData.fixAt(app, 0.5, -30.0);
        FragmentActivity activity = WeatherTestData.openPager();
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.error_city));
            }
        });
        // Settling before counting ensures that no late second toast arrives; exactly one may have
        // been shown.
        WeatherTestData.settle();
        assertEquals(1, ShadowToast.shownToastCount());

        // Relocating with no network: the network error alone, one toast, one refresh ended.
        WeatherTestData.offline();
        activity.findViewById(R.id.reLocation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.network_error));
            }
        });
        WeatherTestData.settle();
        // A further main-looper idle flushes callbacks the finished worker posted. Without it, a
        // duplicate error toast could go uncounted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
