package com.baidu.location;

/**
 * Lets the connectivity check and start run later, on whichever thread executes this task.
 */
final class StartRequestTask implements Runnable {
    final RequestLoop loop;

    StartRequestTask(RequestLoop outer) {
        loop = outer;
    }

    @Override
    public final void run() {
        // Calls loop.startRequest() only when NetworkState.isConnected() returns true at the moment
        // this task runs; otherwise it does nothing.
        if (NetworkState.isConnected()) {
            loop.startRequest();
        }
    }
}
