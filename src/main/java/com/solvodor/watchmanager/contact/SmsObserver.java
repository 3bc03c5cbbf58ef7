/*
 * Watches the SMS content provider and, on each change, forwards new messages as SmsInfo objects
 * to the handler it was given. A timestamp stored under "last" in the "last_sms" preferences marks
 * the newest date already sent. onChange queries rows dated after it, normalizes each address and
 * posts one message with what 0 per row. It then writes the advanced timestamp back, so repeated
 * change callbacks do not resend the same rows.
 */
package com.solvodor.watchmanager.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.solvodor.iwds.datatransactor.elf.SmsInfo;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.util.Utils;

public class SmsObserver extends ContentObserver {
    private Context context;
    private ContentResolver contentResolver;
    private Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.handler = handler;
    }

    /**
     * Column order here fixes the cursor indexes read in onChange: 0 _id, 1 type, 2 address, 3
     * body, 4 date, 5 thread_id, 6 read, 7 protocol.
     */
    private static final String[] projection = new String[] { // Projection
            "_id", "type", "address", "body", "date", "thread_id",
            "read", "protocol" };

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        SharedPreferences pref = context.getSharedPreferences("last_sms", Context.MODE_PRIVATE);
        long last = pref.getLong("last", 0);

        // Only rows of type 1 or 2 that are strictly newer than the saved timestamp match; with no
        // saved value, last is 0 and every such row matches.
        String selection = String.format("date > %s and (type = 1 or type = 2)", last);
        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, projection, selection, null, null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int type = cursor.getInt(1);
            String address = cursor.getString(2);
            String body = cursor.getString(3);
            long date = cursor.getLong(4);
            int protocol = cursor.getInt(7);
            int read = cursor.getInt(6);
            int thread_id = cursor.getInt(5);
            String person = Utils.queryNameByNum(address, context);

            SmsInfo info = new SmsInfo();

            info.setId(id);
            info.setType(type);

            // Drops a leading +86 and then every non-digit, so "+86 138-0000-1111" becomes
            // "13800001111"; a null address is passed on unchanged.
            if (address != null) {

                if (address.startsWith("+86"))
                    address = address.substring(3);

                address = address.replaceAll("\\D", "");
            }

            info.setAddress(address);
            info.setBody(body);
            info.setProtocol(protocol);
            info.setRead(read);
            info.setDate(date);
            info.setThreadId(thread_id);
            info.setPerson(person);

            IwdsLog.d(this, "Received a message:" + info);

            Message msg = handler.obtainMessage(0, info);
            msg.sendToTarget();

            // With no stored timestamp, only the first row is forwarded and its date becomes the
            // baseline, so a first run does not send the whole history; otherwise last tracks the
            // newest date seen.
            if (last == 0) {
                last = date;
                break;
            } else
                last = Math.max(last, date);
        }
        cursor.close();

        pref.edit().putLong("last", last).commit();
    }
}
