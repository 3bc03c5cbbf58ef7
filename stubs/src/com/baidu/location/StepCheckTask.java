/*
 * Stand-in for the Baidu location SDK's internal timer task of the StepDetector (not served by
 * any registry): each run is one step check on the detector's latest sample.
 */
package com.baidu.location;

import java.util.TimerTask;

final class StepCheckTask extends TimerTask {
    final StepDetector detector;

    StepCheckTask(StepDetector outer) {
        detector = outer;
    }

    @Override
    public final void run() {
        StepDetector.checkStep(detector);
    }
}
