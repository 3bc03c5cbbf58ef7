/*
 * Exercises city selection in SelectCityActivity from three sources: the hot list (list2), the
 * frequent list (list1) and the search results (list_query). A pick must save the city through
 * City2Operator in both units, count it in CitysOprator and finish with RESULT_OK. A city that is
 * already saved is refused with a toast. The pick helper clicks the matching row, then polls until
 * the activity finishes or a new toast appears, the two outcomes a click can have. One test hands
 * the result back to the pager to check that a page is added and selected.
 */
package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Adding a city: hot, frequent or found by a search; the pager then shows it. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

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

    private static SelectCityActivity open(Intent intent) {
        // setup() runs the activity to the resumed state before its lists are read.
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
    }

    private static void pick(final Activity activity, int list, String name) throws Exception {
        final ListView view = (ListView) activity.findViewById(list);
        // Taking the toast count before the click lets the wait tell a new refusal toast from an
        // earlier one.
        final int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            // Any item that is not an OffenCity is cast to QueryCity, so every list searched here
            // must hold one of those two types.
            String itemName = item instanceof OffenCity ? ((OffenCity) item).name : ((QueryCity) item).name;
            if (itemName.equals(name)) {
                // Every row whose name matches is clicked. With no match nothing is clicked, and
                // the wait below fails after its 15-second limit.
                view.performItemClick(null, i, i);
            }
        }
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() || ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    @Test
    public void aHotCityIsAddedAndThePagerShowsIt() throws Exception {
        FragmentActivity home = WeatherTestData.openPager();
        home.findViewById(R.id.add_city).performClick();
        // The add button starts SelectCityActivity for a result. Its intent is taken from the
        // shadow and used to build the activity here.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SelectCityActivity select = open(request.intent);
        // The hot list shows one row per entry of the citys string array.
        assertEquals(app.getResources().getStringArray(R.array.citys).length,
                ((ListView) select.findViewById(R.id.list2)).getAdapter().getCount());

        pick(select, R.id.list2, "Paris");
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        City2Operator cities = new City2Operator(app);
        assertEquals("Europe/Paris", cities.queryCity("615702").timezone);
        // Two rows for one woeid: the city is saved once per temperature unit.
        assertEquals(2, cities.queryAll("woeid='615702'", null, null).size());
        // time counts how often a frequent city was picked; the first pick gives 1.
        assertEquals(1, new CitysOprator(app).queryAll().get(0).time);

        // Returning the result adds a page for Paris after the located page, giving two pages,
        // with the new one at index 1 current.
        shadowOf(home).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(2, WeatherTestData.pager(home).getAdapter().getCount());
        assertEquals(1, WeatherTestData.pager(home).getCurrentItem());
    }

    @Test
    public void aFrequentCityIsAddedAndAnAddedOneIsRefused() throws Exception {
        new CitysOprator(app).save("Tokyo", "1118370");
        // London is saved before the picker opens, so picking it must be refused with
        // already_added and leave the activity open.
        WeatherTestData.city(app, "44418", "London", false, 0);
        SelectCityActivity select = open(new Intent());

        pick(select, R.id.list2, "London");
        assertFalse(select.isFinishing());
        assertEquals(app.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());

        pick(select, R.id.list1, "Tokyo");
        assertTrue(select.isFinishing());
        assertNotNull(new City2Operator(app).queryCity("1118370"));
        // Tokyo was saved once as frequent, so picking it raises its count from 1 to 2.
        assertEquals(2, new CitysOprator(app).queryAll().get(0).time);
    }

    @Test
    public void aCityPickedAgainUnderAnotherNameIsCounted() {
        CitysOprator frequent = new CitysOprator(app);
        frequent.save("London", "44418");
        // The same woeid under a longer name updates the existing frequent row instead of adding a
        // second one, so there is still one row, now counted twice.
        frequent.save("London,England,United Kingdom", "44418");
        assertEquals(1, frequent.queryAll().size());
        assertEquals(2, frequent.queryAll().get(0).time);
    }

    @Test
    public void aSearchResultIsAdded() throws Exception {
        final SelectCityActivity select = open(new Intent());
        ((SearchView) select.findViewById(R.id.city_search)).setQuery("new", false);
        // Results arrive asynchronously; the query "new" must yield exactly one entry.
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView results = (ListView) select.findViewById(R.id.list_query);
                return results.getAdapter() != null && results.getAdapter().getCount() == 1;
            }
        });
        pick(select, R.id.list_query, "New York");
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Saved once per temperature unit, as with the hot pick.
        assertEquals(2, new City2Operator(app).queryAll("woeid='2459115'", null, null).size());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        final SelectCityActivity select = open(new Intent());
        ((SearchView) select.findViewById(R.id.city_search)).setQuery("xyz", false);
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A search with no match shows the error_city text in the status view rather than
                // a toast.
                return app.getString(R.string.error_city).equals(
                        ((android.widget.TextView) select.findViewById(R.id.city_searching_tv)).getText().toString());
            }
        });
    }
}
