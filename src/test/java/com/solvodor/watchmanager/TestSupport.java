/*
 * Resets static state held by app and library classes between Robolectric tests, mostly by writing
 * named static fields through reflection, so the next test rebuilds each singleton.
 * resetSingletons is called from each test's tearDown. clear, set and get throw
 * IllegalStateException naming the class and field when either cannot be found or written, so a
 * renamed field makes the tests fail loudly. startedService lets a test skip past the service
 * starts it does not care about.
 */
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
        clear("com.solvodor.watchmanager.headset.BluetoothHeadsetManager", "instance", "headset");
        clear("com.solvodor.watchmanager.metro.MetroOperator", "instance");
        // The weather models' worker loopers are never quit; a finalizer's interrupt would leave
        // them spinning, so they are quit here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any HandlerThread named "network" is quit, whichever model started it; quit ends its
            // looper so the thread can exit.
            if (thread instanceof android.os.HandlerThread && "network".equals(thread.getName())) {
                ((android.os.HandlerThread) thread).quit();
            }
        }
        StandInWatch.reset();
        // The sub-model fields are cleared along with instance, and both retry counters go back to
        // 0, so a new instance starts with no retries counted.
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
        // These queues are emptied in place and their size counter is zeroed, because the queue
        // fields themselves are not replaced here.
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
        clear("com.solvodor.watchmanager.weather.WeatherModel", "instance", "transactionModel");
        set("com.solvodor.watchmanager.weather.WeatherPagerFragment", "mCurrentTempUnit", "c");
        // destroy is guarded by isInited, so a loader that no test set up is left as it is.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        clear("com.solvodor.watchmanager.market.DownloadInfoRepository", "operator", "sCurrentDownloadList",
                "sCurrentDownloadingList", "sCurrentDownloadFinishList", "sCurrentPackageNameMap",
                "sCurrentDownloadInfoMap");
        clear("com.solvodor.watchmanager.market.DownAppListInfo", "dic");
        clear("com.solvodor.watchmanager.market.AppGetter", "instance");
        clear("com.solvodor.watchmanager.market.DownloadService", "infoOperator");
        // Pending work is cancelled on the old queue before the field is given a new
        // DownloaderQueue.
        com.solvodor.watchmanager.market.DownloadService.sDownloaderQueue.cancelAll();
        set("com.solvodor.watchmanager.market.DownloadService", "sDownloaderQueue",
                new com.solvodor.watchmanager.downloader.DownloaderQueue());
        clear("com.solvodor.watchmanager.downloader.DownloadInfoDB$DownloadDbHelper", "instance");
        ((java.util.Map<?, ?>) get("com.solvodor.watchmanager.downloader.DownloaderService", "queues")).clear();
        ((java.util.Map<?, ?>) get("com.solvodor.watchmanager.downloader.DownloaderService", "listeners")).clear();
        clear("com.solvodor.watchmanager.theme.FileModel", "instance", "fileTransactionModel");
        clear("com.solvodor.watchmanager.theme.DataTransactorModel", "instance", "dataTransactor");
        clear("com.solvodor.watchmanager.theme.ThemeSQLiteOpenHelper", "instance");
        clear("com.gizwits.gizdataaccess.GizDataAccess", "instance", "context");
        clear("com.baidu.location.RecordFile", "instance");
        clear("com.baidu.location.ServerClock", "instance");
    }

    /** The next start of the given service, passing over the starts of the others. */
    public static android.content.Intent startedService(android.app.Application app, Class<?> service) {
        // Each getNextStartedService call consumes one recorded start. The loop drops starts of
        // other classes and stops at the first match, or returns null when the record runs out.
        // Starts consumed here are gone for any later call.
        android.content.Intent intent;
        while ((intent = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null
                && !service.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
    }

    /**
     * Writes null into each named static field; a primitive field cannot take null, so those go
     * through set with a value instead.
     */
    public static void clear(String className, String... fields) {
        for (String field : fields) {
            set(className, field, null);
        }
    }

    public static Object get(String className, String field) {
        try {
            // getDeclaredField finds only fields declared on that class, not inherited ones.
            // setAccessible opens private fields, and the null receiver works only for static
            // fields.
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }

    public static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            // A value of the wrong type, or null for a primitive, makes Field.set throw, and that
            // failure is wrapped the same way as a missing field.
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
