/*
 * Plays the watch side through StandInWatch. askAndWait sends a weather request on the
 * UUIDS.WEATHER channel, polls until one more message arrives, then returns every message received
 * so far. The answer is a WeatherInfoArray when the default or located city yields weather. It is
 * a single ProviderTransactionModel.RequestFailed when neither stored rows nor a fetch succeed.
 * Other tests drive WeatherModel directly: getWeatherOfHere without a callback, a direct
 * WeatherFromNet fetch, and a callback removing itself during a failure report.
 */
package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.ProviderTransactionModel;
import com.solvodor.iwds.datatransactor.elf.WeatherInfoArray;
import com.solvodor.watchmanager.Model;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.util.UUIDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The watch asks for the weather; the model the application started answers on the weather channel. */
@RunWith(RobolectricTestRunner.class)
public class WeatherModelTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        WeatherTestData.startServer();
        app = RuntimeEnvironment.getApplication();
        StandInWatch.get().linkUp(app);
    }

    @After
    public void tearDown() throws Exception {
        WeatherTestData.startServer();
        TestSupport.resetSingletons();
    }

    private List<Object> askAndWait() throws Exception {
        // This always-true wait just idles the main looper once, so work already posted there runs
        // before the count is taken.
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // Counting first makes the wait end on a new message, not on one left from an earlier ask
        // in the same test.
        final int before = StandInWatch.get().received(UUIDS.WEATHER).size();
        StandInWatch.get().requestFromPhone(UUIDS.WEATHER);
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandInWatch.get().received(UUIDS.WEATHER).size() > before;
            }
        });
        WeatherTestData.settle();
        return StandInWatch.get().received(UUIDS.WEATHER);
    }

    @Test
    public void freshDefaultCityIsAnsweredFromTheDatabase() throws Exception {
        City2Show city = WeatherTestData.city(app, "2151330", "Beijing", false, System.currentTimeMillis());
        new City2Operator(app).setDefaultCity(city.woeid, 1);
        // The day-0 high is 31, which the sent array must carry in its first entry.
        WeatherTestData.days(app, city, "c", 25, 18, 31, 19, 30, 20, 28, 19, 24, 17, 29);

        WeatherInfoArray sent = (WeatherInfoArray) askAndWait().get(0);
        assertEquals(5, sent.data.length);
        assertEquals(31, sent.data[0].maximumTemp);
        // Each sent entry carries the city name; index 4 is the fifth day.
        assertEquals("Beijing", sent.data[4].city);
    }

    @Test
    public void staleDefaultCityIsFetchedAgainAndStaysASavedCity() throws Exception {
        // An update_time of 0 makes London stale and no days are stored, so the request must fetch
        // it.
        City2Show city = WeatherTestData.city(app, "44418", "London", false, 0);
        new City2Operator(app).setDefaultCity(city.woeid, 1);
        // A located Beijing is also saved, to check that the refetch neither marks London as
        // located nor replaces the located row.
        WeatherTestData.city(app, "2151330", "Beijing", true, 0);

        WeatherInfoArray sent = (WeatherInfoArray) askAndWait().get(0);
        assertEquals(5, sent.data.length);
        assertEquals("London", sent.data[0].city);
        assertEquals("c", sent.data[0].tempUnit);
        City2Operator operator = new City2Operator(app);
        // The refetch wrote an update_time within the last minute.
        assertTrue(System.currentTimeMillis() - operator.queryCity("44418").update_time < 60000);
        assertFalse(operator.queryCity("44418").isLocated);
        assertEquals("2151330", operator.query(null, "located=1 and unit='c'", null, null, null, null).woeid);
    }

    @Test
    public void theWeatherOfHereComesInTheUnitAskedForAndWithoutACallbackToo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherTestData.fixAt(app, 39.91, 116.40);
        // No callback is registered, yet the forecast must still be stored, and in Fahrenheit as
        // asked.
        WeatherModel.getInstance(app).getWeatherOfHere("f");
        WeatherTestData.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<WeatherInfo> rows = new WeatherOperator(app).queryAll("_city=?", new String[] { "Beijing" }, null);
                return rows != null && rows.size() == 5;
            }
        });
        WeatherTestData.settle();
        assertEquals(5, new WeatherOperator(app).queryAll("_city=? and temp_unit='f'", new String[] { "Beijing" }, null).size());

        City2Show city = new City2Show("London");
        city.woeid = "44418";
        // The city is built in memory and never saved, so this fetch relies only on its woeid.
        assertEquals(5, new WeatherFromNet(app, false).getWeathersOfCity(city, "c").size());
    }

    private void failsOnce(String woeid) throws Exception {
        new City2Operator(app).setDefaultCity(WeatherTestData.city(app, woeid, "Nowhere", false, 0).woeid, 1);
        List<Object> sent = askAndWait();
        // Exactly one message arrives, and it is the failure.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0) instanceof ProviderTransactionModel.RequestFailed);
    }

    @Test
    public void aCityWithoutWeatherFailsTheRequestOnce() throws Exception {
        failsOnce("999");
    }

    @Test
    public void noNetworkWithNothingStoredFailsTheRequestOnce() throws Exception {
        WeatherTestData.offline();
        failsOnce("44418");
    }

    @Test
    public void withNothingStoredTheFixWithoutCityOrNetworkFailsTheRequestOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherTestData.fixAt(app, 0.5, -30.0);
        // With nothing stored and a fix in no city, the first ask yields one message. Offline, the
        // second ask must add exactly one more, and both are failures.
        assertEquals(1, askAndWait().size());
        WeatherTestData.offline();
        List<Object> sent = askAndWait();
        assertEquals(2, sent.size());
        assertTrue(sent.get(0) instanceof ProviderTransactionModel.RequestFailed);
        assertTrue(sent.get(1) instanceof ProviderTransactionModel.RequestFailed);
    }

    @Test
    public void aCallbackLeavingOnItsReportLetsTheNextOneHearIt() {
        final WeatherModel model = WeatherModel.getInstance(app);
        final List<Integer> heard = new ArrayList<Integer>();
        model.registCallback(new Model.Callback<WeatherInfo>() {
            public void onLocalDataSuccess(List<WeatherInfo> infos, int requestCode) {
            }

            public void onLocalDataFailed(int requestCode) {
                // Removing itself while the failure is being reported must not stop the next
                // callback from hearing it.
                model.unRegistCallback(this);
            }
        });
        model.registCallback(new Model.Callback<WeatherInfo>() {
            public void onLocalDataSuccess(List<WeatherInfo> infos, int requestCode) {
            }

            public void onLocalDataFailed(int requestCode) {
                heard.add(requestCode);
            }
        });
        // The network error reaches callbacks as onLocalDataFailed with code -100 once the main
        // looper runs the post.
        model.onNetworkError();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(-100), heard.get(0));
    }
}
