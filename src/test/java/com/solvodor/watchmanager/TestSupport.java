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
        clear("com.solvodor.watchmanager.account.AccountActivity", "listener");
        set("com.solvodor.watchmanager.account.PersonalManager", "Personal",
                new com.solvodor.watchmanager.account.Personal());
        clear("com.solvodor.watchmanager.remotecamera.PhoneCameraService", "transactionModel", "watchTransactor");
        set("com.solvodor.watchmanager.remotecamera.PhoneCameraService", "channelAvaiable", false);
        clear("com.solvodor.watchmanager.remotecamera.RemoteCameraTransactorModel", "instance", "dataTransactor");
        set("com.solvodor.watchmanager.remotecamera.PhoneStates", "isStartedCamera", false);
        com.solvodor.watchmanager.remotecamera.PreviewFrameQueue.clearAll();
        com.solvodor.watchmanager.remotecamera.PreviewFrameQueue.compressedQueue.clear();
        set("com.solvodor.watchmanager.remotecamera.PreviewFrameQueue", "prevSourceQueueSize", 0);
        clear("com.solvodor.watchmanager.ota.OtaModel", "instance");
        clear("com.solvodor.watchmanager.ota.UpdateManager", "instance");
        clear("com.solvodor.iwds.smartspeech.SpeechServiceProxy", "instance");
        clear("com.solvodor.iwds.utils.IwdsCompatibilityChecker", "instance");
        clear("com.solvodor.watchmanager.music.RemoteMusicService", "transactionModel");
        clear("com.solvodor.watchmanager.notification.NotificationsListenerService", "transactionModel");
        clear("com.solvodor.watchmanager.notification.NotificationAccessibilityService", "transactionModel");
        clear("com.solvodor.watchmanager.notification.NotificationOperator", "instance");
        clear("com.solvodor.watchmanager.contact.ContactSyncService", "transactionModel");
        set("com.solvodor.watchmanager.contact.ContactSyncService", "channelAvailable", false);
        clear("com.solvodor.watchmanager.contact.ContactSyncService$ContactsListener", "instance");
        clear("com.solvodor.watchmanager.contact.ContactHandler", "instance", "appContext", "wakeLock");
        clear("com.solvodor.watchmanager.contact.SmsService", "model");
        clear("com.solvodor.watchmanager.contact.PhoneService", "transactionModel");
        clear("com.solvodor.watchmanager.contact.PhoneService$PhoneBinder", "instance");
        clear("com.gizwits.gizdataaccess.GizDataAccess", "instance", "context");
        clear("com.baidu.location.al", "c");
        clear("com.baidu.location.ao", "e");
    }

    /** The next start of the given service, passing over the starts of the others. */
    public static android.content.Intent startedService(android.app.Application app, Class<?> service) {
        android.content.Intent intent;
        while ((intent = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null
                && !service.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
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
