/*
 * Stand-in for the Baidu location SDK's internal timer task of the pedometer aj (not served by
 * any registry): each run is one step check on aj's latest sample.
 */
package com.baidu.location;

import java.util.TimerTask;

final class k extends TimerTask {
    final aj a;

    k(aj outer) {
        a = outer;
    }

    @Override
    public final void run() {
        aj.access$2400(a);
    }
}
