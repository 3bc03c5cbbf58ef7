/*
 * Checks the pager's page set and its default, delete and unit-switch actions against stored
 * state. savedCity writes a fresh city with five days in both units. The Fahrenheit value for
 * today is the Celsius one times 9/5 plus 32 in integer arithmetic, so 15 becomes 59. Each click
 * is verified by reading City2Operator, WeatherOperator or the weather preferences directly, then
 * the page count or the page texts.
 */
package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

/** The city pager: located page first, then the saved cities; default, delete, unit switch. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagerFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        WeatherTestData.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        WeatherTestData.settle();
        TestSupport.resetSingletons();
    }

    private City2Show savedCity(String woeid, String name, int now) {
        City2Show city = WeatherTestData.city(app, woeid, name, false, System.currentTimeMillis());
        WeatherTestData.days(app, city, "c", now, 10, 20, 11, 21, 12, 22, 13, 23, 14, 24);
        WeatherTestData.days(app, city, "f", now * 9 / 5 + 32, 50, 68, 52, 70, 54, 72, 55, 73, 57, 75);
        return city;
    }

    @Test
    public void pagesDefaultDeleteAndUnitSwitch() throws Exception {
        savedCity("2151330", "Beijing", 15);
        savedCity("44418", "London", 20);
        final FragmentActivity activity = WeatherTestData.openPager();
        ViewPager pager = WeatherTestData.pager(activity);
        // Three pages: the located page, with an empty current temperature, then Beijing and
        // London.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("[, 15\u00b0C, 20\u00b0C]", WeatherTestData.texts(activity, R.id.current_temp).toString());

        pager.setCurrentItem(1);
        // The first click marks Beijing as default and the label then reads set_as_default; a
        // second click clears the flag.
        activity.findViewById(R.id.ll_default_city).performClick();
        City2Operator cities = new City2Operator(app);
        assertTrue(cities.queryCity("2151330").isDefault);
        assertEquals(app.getString(R.string.set_as_default), ((TextView) activity.findViewById(R.id.tv_default)).getText());
        activity.findViewById(R.id.ll_default_city).performClick();
        assertFalse(cities.queryCity("2151330").isDefault);

        pager.setCurrentItem(2);
        activity.findViewById(R.id.ll_delete_city).performClick();
        assertNull(cities.queryCity("44418"));
        // Deleting removes the city rows and all its forecast rows, so queryAll returns null, and
        // the page count drops to two.
        assertNull(new WeatherOperator(app).queryAll("woeid=?", new String[] { "44418" }, null));
        assertEquals(2, WeatherTestData.pager(activity).getAdapter().getCount());

        activity.findViewById(R.id.ll_switch_unit).performClick();
        // The unit is stored in the weather preferences under temp_unit.
        assertEquals("f", app.getSharedPreferences("weather", Context.MODE_PRIVATE).getString("temp_unit", null));
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Beijing's stored Fahrenheit value for today shows that the pages reloaded in the
                // new unit.
                return WeatherTestData.texts(activity, R.id.current_temp).contains("59\u00b0F");
            }
        });
        activity.findViewById(R.id.ll_switch_unit).performClick();
        // A second switch right after the first is refused with warning_click.
        assertEquals(app.getString(R.string.warning_click), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fivePagesAtMostAndNoMoreCitiesAdded() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Five saved cities with woeids 1 to 5. Adding the located page would make six, yet
            // the adapter holds five.
            savedCity(String.valueOf(i), "City" + i, i);
        }
        FragmentActivity activity = WeatherTestData.openPager();
        assertEquals(5, WeatherTestData.pager(activity).getAdapter().getCount());

        activity.findViewById(R.id.add_city).performClick();
        // At the limit, adding a city is refused with warning_city.
        assertEquals(app.getString(R.string.warning_city), ShadowToast.getTextOfLatestToast());
    }
}
