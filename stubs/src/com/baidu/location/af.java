/*
 * Stand-in for the Baidu location SDK's internal request loop (not served by any registry), as
 * its tasks ah, ai and ak drive it: d() starts a location request, access$1900 drops a request
 * that has waited past its time, access$2000 tells whether one is waiting and access$2100 ends it.
 */
package com.baidu.location;

final class af {
    static final long TIMEOUT = 12000L;

    private long requestedAt;
    private boolean waiting;

    final synchronized void d() {
        requestedAt = System.currentTimeMillis();
        waiting = true;
    }

    static void access$1900(af outer) {
        synchronized (outer) {
            if (outer.waiting && System.currentTimeMillis() - outer.requestedAt > TIMEOUT) {
                outer.waiting = false;
            }
        }
    }

    static boolean access$2000(af outer) {
        synchronized (outer) {
            return outer.waiting;
        }
    }

    static void access$2100(af outer) {
        synchronized (outer) {
            outer.waiting = false;
        }
    }
}
