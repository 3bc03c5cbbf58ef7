package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Syncs once: after the first accepted reply sets synced, markRequest and setServerTime change
 * nothing.
 */
final class ServerClock implements x {
    private static ServerClock instance = null;
    public boolean synced = false;
    /**
     * Stays 0 until a reply is accepted; read it together with synced.
     */
    public long offset = 0L;
    private long requestTime = 0L;
    private long replyTime = 0L;

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }

        return instance;
    }

    private static long parseTime(String timeString) {
        long time = -1L;

        try {
            // Parsed in the device's default time zone; a string that does not parse leaves -1.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = df.parse(timeString);
            time = date.getTime();
        } catch (Exception e) {
        }

        return time;
    }

    public final void setServerTime(String timeString) {
        if (!this.synced) {
            this.replyTime = System.currentTimeMillis();
            // Half of the round trip from markRequest() to this call is taken as the one-way
            // delay.
            long delay = (this.replyTime - this.requestTime) / 2L;
            // Skips replies with a negative or over-3-second delay, where that estimate is
            // unreliable.
            if (delay <= 3000L && delay >= 0L) {
                long serverTime = parseTime(timeString);
                // Rejects the -1 of a failed parse, so offset stays 0 and a later reply can still
                // sync.
                if (serverTime > 0L) {
                    // Clock offset: server time plus the one-way delay minus local time. With a
                    // 100 ms delay, a server time of 1000 and a local time of 900, offset becomes
                    // 200.
                    this.offset = delay + serverTime - System.currentTimeMillis();
                    this.synced = true;
                }

            }
        }
    }

    /**
     * Marks the request start; it must be called before setServerTime(String) for the delay to
     * mean anything.
     */
    public final void markRequest() {
        if (!this.synced) {
            this.requestTime = System.currentTimeMillis();
        }

    }
}
