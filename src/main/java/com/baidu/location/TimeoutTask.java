package com.baidu.location;

final class TimeoutTask implements Runnable {
    final RequestLoop loop;

    /**
     * run() acts on this stored loop, not on any shared instance.
     */
    TimeoutTask(RequestLoop outer) {
        loop = outer;
    }

    @Override
    public final void run() {
        // Delegates the whole task to RequestLoop through its accessor; this class keeps no state
        // beyond the reference.
        RequestLoop.dropTimedOut(loop);
    }
}
