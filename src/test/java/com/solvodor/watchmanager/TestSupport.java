package com.solvodor.watchmanager;

import com.solvodor.iwds.StandInWatch;

import java.lang.reflect.Field;

/**
 * Puts the process-wide singletons back to their first state, so each test starts as a fresh
 * process would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() {
        StandInWatch.reset();
        clear("com.solvodor.watchmanager.device.DeviceModel", "instance", "syncTimeModel", "localeModel");
        set("com.solvodor.watchmanager.device.DeviceModel", "syncTimeRetries", 0);
        set("com.solvodor.watchmanager.device.DeviceModel", "localeRetries", 0);
        clear("com.solvodor.watchmanager.db.SQLiteHelper", "instance");
        clear("com.solvodor.watchmanager.weather.WeatherModel", "instance", "transactionModel");
        set("com.solvodor.watchmanager.weather.WeatherPagerFragment", "mCurrentTempUnit", "c");
    }

    public static void clear(String className, String... fields) {
        for (String field : fields) {
            set(className, field, null);
        }
    }

    public static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
