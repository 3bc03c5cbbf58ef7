package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ao implements x {
    private static ao e = null;
    public boolean a = false;
    public long b = 0L;
    private long c = 0L;
    private long d = 0L;

    private ao() {
    }

    public static ao a() {
        if (e == null) {
            e = new ao();
        }

        return e;
    }

    private static long b(String timeString) {
        long time = -1L;

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = df.parse(timeString);
            time = date.getTime();
        } catch (Exception e) {
        }

        return time;
    }

    public final void a(String timeString) {
        if (!this.a) {
            this.d = System.currentTimeMillis();
            // Half of the round trip from b() to this call is taken as the one-way delay.
            long length = (this.d - this.c) / 2L;
            // Skips replies with a negative or over-3-second delay, where that estimate is
            // unreliable.
            if (length <= 3000L && length >= 0L) {
                long serverTime = b(timeString);
                if (serverTime > 0L) {
                    // Clock offset: server time plus the one-way delay minus local time. With a
                    // 100 ms delay, a server time of 1000 and a local time of 900, b becomes 200.
                    this.b = length + serverTime - System.currentTimeMillis();
                    this.a = true;
                }

            }
        }
    }

    /**
     * Marks the request start; it must be called before a(String) for the delay to mean anything.
     */
    public final void b() {
        if (!this.a) {
            this.c = System.currentTimeMillis();
        }

    }
}
