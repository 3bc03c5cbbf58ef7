/*
 * Keeps a data channel fed with phone call-log entries. On creation the service goes to the
 * foreground and buffers up to 50 recent non-voicemail calls. It then registers a CalllogObserver
 * that posts new calls to the shared handler, and starts a CalllogTransactionModel whose callbacks
 * come back to this class. When the model reports the channel available, the handler replays the
 * buffer as MSG_NEW_CALLLOG messages. Each such message is sent through the model only if the
 * channel is still available when it is handled; otherwise it is dropped.
 */
package com.solvodor.watchmanager.contact;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.CalllogInfo;
import com.solvodor.iwds.datatransactor.elf.CalllogTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

import java.util.ArrayList;
import java.util.List;

public class CalllogService extends Service implements CalllogTransactionModel.CalllogTransactionCallback {
    private CalllogObserver calllogObserver;
    private CalllogTransactionModel transactionModel;
    public static final int MSG_NEW_CALLLOG = 0;
    public static final int MSG_ISAVAILABLE = 1;
    /**
     * Set only by onChannelAvailable and checked as each MSG_NEW_CALLLOG is handled. Entries
     * arriving while it is false are discarded, not queued.
     */
    private boolean channelAvailable = false;
    /**
     * Holds the snapshot from onCreate or COM_START until the next channel-available signal, which
     * empties it.
     */
    private List<CalllogInfo> calllogs = new ArrayList<CalllogInfo>();
    public static final int COM_ERROR = -1;
    public static final int COM_START = 1;
    public static final int COM_STOP = 2;
    /**
     * Created without a Looper, so it runs on the thread that builds the service. The observer and
     * onChannelAvailable reach the model only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NEW_CALLLOG:
                CalllogInfo info = (CalllogInfo) msg.obj;
                if (channelAvailable) {
                    transactionModel.send(info);
                }
                break;

            case MSG_ISAVAILABLE:
                synchronized (calllogs) {
                    // A replay happens only when the buffer has entries. First comes a marker
                    // CalllogInfo with only its id set to -1, then each buffered entry, newest
                    // first. All are queued messages, so they are sent after this case returns,
                    // and each one rechecks channelAvailable.
                    if (calllogs.size() > 0) {
                        CalllogInfo flag = new CalllogInfo();
                        flag.set_id(-1);
                        handler.obtainMessage(CalllogService.MSG_NEW_CALLLOG, flag).sendToTarget();
                        for (CalllogInfo entry : calllogs) {
                            handler.obtainMessage(CalllogService.MSG_NEW_CALLLOG, entry).sendToTarget();
                        }
                    }
                    // The buffer is emptied even after a replay, so a second channel-available
                    // signal with no new snapshot in between sends nothing.
                    calllogs.clear();
                }
                break;

            default:
                break;
            }
        }
    };


    private List<CalllogInfo> queryCalllogs(){
        List<CalllogInfo> list=new ArrayList<CalllogInfo>();
        // The row cap rides on the sort clause: date-descending order plus "limit 50" yields at
        // most the 50 newest rows. The selection drops voicemail entries. A null cursor or an
        // empty log gives an empty list.
        Cursor cursor=getContentResolver().query(CallLog.Calls.CONTENT_URI, null, Calls.TYPE+"!="+Calls.VOICEMAIL_TYPE, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER+" limit 50");
        if (cursor != null) {
            if (cursor.moveToFirst() == true) {
                do {
                    int _id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
                    int duration = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
                    int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
                    int newFlag = cursor.getInt(cursor.getColumnIndex(Calls.NEW));
                    int isRead = cursor.getInt(cursor.getColumnIndex(Calls.IS_READ));
                    long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
                    String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                    
                    CalllogInfo info=new CalllogInfo();
                    info.set_id(_id);
                    info.setDate(date);
                    info.setDuration(duration);
                    info.setIs_read(isRead);
                    info.setName(name);
                    info.setNewflag(newFlag);
                    info.setNumber(number);
                    info.setType(type);
                    list.add(info);
                }while(cursor.moveToNext());
            }

            cursor.close();
        }
        IwdsLog.d("CalllogService", "+++++queryCalllog, ArrayList size is :"+list.size());
        return list;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();


        Application application = getApplication();
        CharSequence name = application.getApplicationInfo().loadLabel(
                getPackageManager());
        int icon = application.getApplicationInfo().icon;

        Notification notification = new Notification(icon, name,
                System.currentTimeMillis());
        Intent clickIntent = new Intent("com.solvodor.iwds.notification.clicked");
        clickIntent.setFlags(clickIntent.getFlags()
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notification.setLatestEventInfo(this, name, "",
                PendingIntent.getActivity(this, 0, clickIntent,
                        0));
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The ongoing notification keeps the service in the foreground. Tapping it starts an
        // activity for the clicked action with the task cleared.
        startForeground(9999, notification);
        synchronized (calllogs) {
            // The snapshot is taken before the model starts, so the buffer is already filled when
            // onChannelAvailable can first post MSG_ISAVAILABLE.
            calllogs=queryCalllogs();
        }
        addCalllogObserver();

        // The service itself is passed as both of the first two arguments, so the callbacks below
        // receive the model's events.
        if (null == transactionModel) {
            transactionModel = new CalllogTransactionModel(this, this,
                    "90cc8a7a-fb8e-11e4-a9c3-5404a6abe086");
        }

        transactionModel.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // COM_START refreshes the buffer, but the new list waits for the next channel-available
        // signal. COM_STOP, a missing commandId or any other value does nothing.
        switch (intent.getIntExtra("commandId", COM_ERROR)) {
        case COM_START:
            synchronized (calllogs) {
                calllogs=queryCalllogs();
            }
            break;
        case COM_STOP:
            break;

        default:
            break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void addCalllogObserver() {
        IwdsLog.d("CalllogService", "add a calllog observer. ");
        ContentResolver resolver = getContentResolver();
        calllogObserver = new CalllogObserver(resolver, handler);
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                calllogObserver);
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered first, so no new call entries are posted while the model
        // stops.
        getContentResolver().unregisterContentObserver(calllogObserver);

        if (transactionModel != null) {
            transactionModel.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
    }

    @Override
    public void onChannelAvailable(boolean available) {
        this.channelAvailable = available;
        // Only a true value triggers a replay. A false value just makes later MSG_NEW_CALLLOG
        // sends be skipped.
        if (channelAvailable) {
            handler.obtainMessage(MSG_ISAVAILABLE).sendToTarget();
        }
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
    }

    @Override
    public void onObjectArrived(CalllogInfo object) {
    }
}
