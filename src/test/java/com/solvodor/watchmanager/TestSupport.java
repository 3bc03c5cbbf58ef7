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
        clear("com.solvodor.watchmanager.contact.ContactSyncService", "transactionModel");
        set("com.solvodor.watchmanager.contact.ContactSyncService", "channelAvailable", false);
        clear("com.solvodor.watchmanager.contact.ContactSyncService$ContactsListener", "instance");
        clear("com.solvodor.watchmanager.contact.ContactHandler", "instance", "appContext", "wakeLock");
        clear("com.solvodor.watchmanager.contact.SmsService", "model");
        clear("com.solvodor.watchmanager.contact.PhoneService", "transactionModel");
        clear("com.solvodor.watchmanager.contact.PhoneService$PhoneBinder", "instance");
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
