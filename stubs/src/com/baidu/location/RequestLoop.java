/*
 * Stand-in for the Baidu location SDK's internal request loop (not served by any registry), as
 * its tasks StartRequestTask, TimeoutTask and EndRequestThread drive it: startRequest() starts a
 * location request, dropTimedOut drops a request that has waited past its time, isWaiting tells
 * whether one is waiting and endRequest ends it.
 */
package com.baidu.location;

final class RequestLoop {
    static final long TIMEOUT = 12000L;

    private long requestedAt;
    private boolean waiting;

    final synchronized void startRequest() {
        requestedAt = System.currentTimeMillis();
        waiting = true;
    }

    static void dropTimedOut(RequestLoop outer) {
        synchronized (outer) {
            if (outer.waiting && System.currentTimeMillis() - outer.requestedAt > TIMEOUT) {
                outer.waiting = false;
            }
        }
    }

    static boolean isWaiting(RequestLoop outer) {
        synchronized (outer) {
            return outer.waiting;
        }
    }

    static void endRequest(RequestLoop outer) {
        synchronized (outer) {
            outer.waiting = false;
        }
    }
}
