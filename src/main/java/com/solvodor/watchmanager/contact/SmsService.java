/*
 * Runs as a foreground service that relays phone SMS messages to a connected watch. onCreate posts
 * an ongoing notification, registers an SmsObserver on SMS.CONTENT_URI with this handler, and
 * creates and starts the SmsTransactionModel. The model is created once per process because the
 * field is static. The observer posts each new SmsInfo to the handler, which sends it through the
 * model unless the user has turned SMS forwarding off. onDestroy unregisters the observer and
 * stops the model.
 */
package com.solvodor.watchmanager.contact;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.SmsInfo;
import com.solvodor.iwds.datatransactor.elf.SmsTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

import java.util.UUID;

public class SmsService extends Service implements SmsTransactionModel.SmsTransactionCallback {
    private static final UUID uuid = UUID.fromString("fcb3bc51-f75a-eb06-ee1a-2907f966e1a5");

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * service; only what 0 is handled and any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                SharedPreferences pref = getSharedPreferences("contact", MODE_PRIVATE);
                // Forwarding defaults to on when the "sms" key has never been written in the
                // "contact" preferences.
                if (!pref.getBoolean("sms", true)) {
                    IwdsLog.w(this, "Sms is disabled by User!");
                    break;
                }
                SmsInfo si = (SmsInfo) msg.obj;
                model.send(si);
                break;
            }
        }
    };

    private static SmsTransactionModel model;

    private SmsObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        CharSequence title = getApplication().getApplicationInfo().loadLabel(getPackageManager());
        Notification notification = new Notification(getApplication().getApplicationInfo().icon,
                title, System.currentTimeMillis());
        Intent notificationIntent = new Intent("com.solvodor.iwds.notification.clicked");
        notificationIntent.setFlags(notificationIntent.getFlags()
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(this, title, "", contentIntent);
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        // Puts the service in the foreground with notification id 9999 before the observer and the
        // model are set up.
        this.startForeground(9999, notification);

        addSMSObserver();

        // The model is static, so a service recreated in the same process reuses the existing
        // instance and only calls start on it again.
        if (model == null)
            model = new SmsTransactionModel(this, this, uuid.toString());

        model.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences pref = getSharedPreferences("last_sms", MODE_PRIVATE);
        // Resets the observer's baseline to now on every start command, so only messages dated
        // after this call are forwarded and the observer's first-run branch is skipped.
        pref.edit().putLong("last", System.currentTimeMillis()).commit();
        return super.onStartCommand(intent, flags, startId);
    }

    public void addSMSObserver() {
        observer = new SmsObserver(this, handler);
        // Passing true also reports changes to URIs below SMS.CONTENT_URI, not just the URI
        // itself.
        getContentResolver().registerContentObserver(SMS.CONTENT_URI, true, observer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);

        if (model != null)
            model.stop();

        super.onDestroy();
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onObjectArrived(SmsInfo object) {
    }

    @Override
    public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
        if (!connected)
            IwdsLog.w(this, "Message model is disconnected!");
    }

    @Override
    public void onChannelAvailable(boolean available) {
        if (!available)
            IwdsLog.w(this, "Message modle is unavailabled!");
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        // Any non-zero result code is treated as a failed send and only logged; the message is not
        // sent again.
        int code = result.getResultCode();
        if (code != 0)
            IwdsLog.w(this, "Message send to watch failed:" + code);
    }
}
