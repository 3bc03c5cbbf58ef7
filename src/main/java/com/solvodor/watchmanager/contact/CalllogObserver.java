/*
 * Reacts to call-log changes by reading the newest call entry and, when it is still flagged as
 * new, passing it as a CalllogInfo to the handler given at construction, tagged with
 * CalllogService.MSG_NEW_CALLLOG. That handler receives the messages, and through the
 * ContentObserver constructor it also decides which thread onChange runs on.
 */
package com.solvodor.watchmanager.contact;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.solvodor.iwds.datatransactor.elf.CalllogInfo;
import com.solvodor.iwds.utils.IwdsLog;

public class CalllogObserver extends ContentObserver {
    private ContentResolver resolver;
    private Handler handler;

    public CalllogObserver(ContentResolver resolver, Handler handler) {
        super(handler);

        this.resolver = resolver;
        this.handler = handler;

        IwdsLog.i("CalllogObserver", "+++++CalllogObserver");
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every notification re-reads the whole log in the default order, newest first, and only
        // the first row is used. A change to an older entry therefore still reports whatever row
        // is currently newest.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null,
                null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
        IwdsLog.i("CalllogObserver", "+++++CalllogObserver onChange :" + cursor);

        if (cursor != null) {
            if (cursor.moveToFirst() == true) {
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
                
                IwdsLog.i("CalllogObserver", "Calllog info: " + info.toString());
                
                // Only a newest row whose NEW column is 1 is forwarded. When that column is 0 the
                // entry is built and logged, then dropped.
                if (cursor.getInt(cursor.getColumnIndex(Calls.NEW)) == 1) {
                    handler.obtainMessage(CalllogService.MSG_NEW_CALLLOG, info)
                            .sendToTarget();
                }
            }

            cursor.close();
        }
    }
}
