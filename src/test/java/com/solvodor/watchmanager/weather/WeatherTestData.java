package com.solvodor.watchmanager.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

/** Cities and forecast rows stored through the app's operators, and waiting for worker threads. */
final class WeatherTestData {

    private WeatherTestData() {
    }

    /** Starts the stand-in server once; each call sends web requests to it again (after offline). */
    static void startServer() throws Exception {
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start().getPort()));
    }

    /** No network: web requests go to a closed port, as before the server starts. */
    static void offline() {
        // Uses the same property as startServer, so a later startServer call sends requests to the
        // server again.
        System.setProperty("http.proxyPort", "9");
    }

    /** The phone's last known fix, which the app's location client reads. */
    static void fixAt(Context context, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it reads as a fresh fix.
        fix.setTime(System.currentTimeMillis());
        // Robolectric's shadow keeps this as the last known location, which is where the app's
        // location client reads it.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Stores a city in both units, as the app does; returns its "c" row. */
    static City2Show city(Context context, String woeid, String name, boolean located, long updateTime) {
        City2Show city = new City2Show(name);
        city.woeid = woeid;
        city.isLocated = located;
        city.update_time = updateTime;
        city.timezone = "Asia/Shanghai";
        city.lang = "en-US";
        // The city is saved in "f" first and "c" second, so the returned object ends with tempUnit
        // "c". Swapping the two saves changes what callers get back.
        City2Operator operator = new City2Operator(context);
        city.tempUnit = "f";
        operator.save(city);
        city.tempUnit = "c";
        operator.save(city);
        return city;
    }

    /** Stores five days for the city, day i with the low and high given, today's temperature now. */
    static void days(Context context, City2Show city, String unit, int now, int... lowHigh) {
        WeatherOperator operator = new WeatherOperator(context);
        // Values are read in low/high pairs, and an odd last value is ignored. For example, lows
        // and highs 20,30,21,31 store day 0 as 20..30 and day 1 as 21..31.
        for (int i = 0; i < lowHigh.length / 2; i++) {
            WeatherInfo info = new WeatherInfo();
            info.city = city.name;
            info.woeid = city.woeid;
            info.tempUnit = unit;
            info.dayIndex = i;
            info.dayOfWeek = "D" + i;
            info.date = "07/1" + i;
            info.updateTime = "--:--";
            info.weatherCode = String.valueOf(30 + i);
            info.weather = "w" + i;
            info.currentTemp = now;
            info.minimumTemp = lowHigh[2 * i];
            info.maximumTemp = lowHigh[2 * i + 1];
            operator.save(info);
        }
    }

    /** Opens the weather screen as the home tile does and waits for its pages. */
    static FragmentActivity openPager() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("fragment", WeatherPagerFragment.class.getName())).setup().get();
        // The adapter is set only after the screen's loading posts back to the main looper, so the
        // wait polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager(activity).getAdapter() != null;
            }
        });
        return activity;
    }

    static ViewPager pager(FragmentActivity activity) {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    /** The texts of the view with this id on each page, in page order. */
    static List<String> texts(FragmentActivity activity, int id) {
        List<String> texts = new ArrayList<String>();
        ViewPager pager = pager(activity);
        // This walks the pager's child views, so only pages already created are seen. A page
        // without the id adds null, which keeps one entry per page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            texts.add(view == null ? null : ((TextView) view).getText().toString());
        }
        return texts;
    }

    /** Waits until the weather models' worker threads have nothing left to run. */
    static void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Only RUNNABLE threads count as busy. A worker that is parked waiting for
                    // work counts as settled.
                    if (thread.getName().endsWith("network") && thread.getState() == Thread.State.RUNNABLE) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s, with a check every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before each check, so results that other threads posted are
            // applied before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds at the last
            // poll still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
