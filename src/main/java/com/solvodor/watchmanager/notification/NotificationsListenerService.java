/*
 * Does the same forwarding as the accessibility service, but from a notification listener working
 * on each posted StatusBarNotification. Notifications are dropped if their package name is empty,
 * is this app's own, or contains "android", or if the app is switched off in the store. The info's
 * title is the app label, and its content starts as the ticker text; except for packages matched
 * by isQQ, that content is combined with text read from the notification's views. Notifications
 * with empty content are dropped; the rest raise the app's count and go out through the static
 * transaction model, which onCreate builds and starts and onUnbind stops.
 */
package com.solvodor.watchmanager.notification;

import a_vcard.android.text.TextUtils;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.NotificationInfo;
import com.solvodor.iwds.datatransactor.elf.NotificationTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

public class NotificationsListenerService extends NotificationListenerService
        implements NotificationTransactionModel.NotificationTransactionModelCallback {
    
    /**
     * Shared by every instance of this service; it is built with the same identifier string the
     * accessibility service uses.
     */
    private static NotificationTransactionModel transactionModel;

    @Override
    public void onCreate() {
        super.onCreate();
        IwdsLog.d(this, "NotificationListenerService is created.");  
        
        // A model stopped when an earlier instance was unbound is made again for this one.
        if (transactionModel == null || !transactionModel.isStarted()) {
            transactionModel = new NotificationTransactionModel(this, this,
                    "5a177e43-82e6-d483-b7e3-d7072047e346");
        }

        // Starts the model that was just built; a reused model is already started and skips this.
        if (!transactionModel.isStarted()) {
            transactionModel.start();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        IwdsLog.d(this, "onBind NotificationListenerService.");  
        // The framework's own binder is returned so the system can deliver notification callbacks.
        return super.onBind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        IwdsLog.d(this, "Unbind NotificationListenerService.");
        // Stops the shared model; the next onCreate then builds a new one.
        if (transactionModel != null) transactionModel.stop();
        return super.onUnbind(intent);
    }

    @Override
    public void onRequest() {}

    @Override
    public void onRequestFailed() {}

    @Override
    public void onObjectArrived(NotificationInfo obj) {}

    @Override
    public void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {
        if (!isConnected) {
            IwdsLog.w(this, "Model of notification is disconnected!");
        }
    }

    @Override
    public void onChannelAvailable(boolean isAvailable) {
        if (!isAvailable) {
            IwdsLog.w(this, "Model of notification is unAvailabled!");
        }
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        // A nonzero result code is only logged; nothing is sent again.
        int code = result.getResultCode();
        if (code != 0) {
            IwdsLog.w(this, "Send a notification failed:" + code);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        IwdsLog.d(this, "The package of event which AccessibilityService has received：" + packageName);
        // The same filter as the accessibility service; the substring test also drops any other
        // app whose package name contains "android".
        if (TextUtils.isEmpty(packageName) || packageName.equalsIgnoreCase(getPackageName())
                || packageName.contains("android")) {
            IwdsLog.w(this, "This event is send by Android(or unknow) APP!Ignore...");
            return;
        }

        NotificationOperator operator = NotificationOperator.getInstance(this);
        boolean enabled = true;
        // An app with no stored row has never been forwarded before and is treated as enabled.
        NoticeAppItem config = operator.queryNotification(packageName);
        if (config != null) enabled = config.enabled;
        if (!enabled) {
            IwdsLog.w(this, "The package:" + packageName + " is disabled by User!Ignore...");
            return;
        }

        final Notification notification = sbn.getNotification();
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.packageName = packageName;

        PackageManager pm = getPackageManager();
        try {
            // The app label is used as both title and appName; if the package can't be looked up,
            // the package name is used for both.
            String title = pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
            notificationInfo.title = title;
            notificationInfo.appName = title;
        } catch (Exception e) {
            notificationInfo.appName = packageName;
            notificationInfo.title = packageName;
        }

        IwdsLog.d(this, "Title of notification:" + notificationInfo.title);

        // Without ticker text, content stays null.
        if (notification.tickerText != null) notificationInfo.content = notification.tickerText.toString();

        IwdsLog.d(this, "Content of notification:" + notificationInfo.content);

        boolean isQQ = packageName.contains("com.tencent.qq") || packageName.contains("com.tencent.mobileqq")
                || packageName.equalsIgnoreCase("com.tencent.mm");
        if (!isQQ) {
            NotificationTextExtractor extractor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                extractor = new BigContentTextExtractor(this);
            } else {
                extractor = new NotificationTextExtractor(this);
            }

            // For ticker "New mail" and detail "Alice$$See you" the result is "Alice:See you"; for
            // detail "Hi" alone it is "New mail:Hi"; when no text is found the result is "", and
            // the notification is then dropped.
            notificationInfo.content = extractor.combineContent(notificationInfo.content, extractor.getContentText(notification));
            IwdsLog.d(this, "Content of notification(after get extra):" + notificationInfo.content);
        }

        // The post time reported by the system, not the time this callback ran.
        notificationInfo.updateTime = sbn.getPostTime();
        IwdsLog.d(this, "Update time of notification:" + notificationInfo.updateTime);

        // A package matched by isQQ whose notification had no ticker text reaches here with null
        // content and is dropped.
        if (notificationInfo.content == null
                || notificationInfo.content.equalsIgnoreCase("")) {
            IwdsLog.w(this, "Content of notification is null!Ignore...");
            return;
        }

        // The count is raised before sending; on an app's first forward this creates an enabled
        // row with count 1.
        operator.save(packageName);
        transactionModel.send(notificationInfo);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {}
}
