/*
 * A thread that, when run, ends the given RequestLoop's request, guarded by RequestLoop.isWaiting.
 */
package com.baidu.location;

final class EndRequestThread extends Thread {
    final RequestLoop loop;

    EndRequestThread(RequestLoop outer) {
        loop = outer;
    }

    @Override
    public final void run() {
        // RequestLoop.endRequest runs only when RequestLoop.isWaiting returns true.
        if (RequestLoop.isWaiting(loop))
            RequestLoop.endRequest(loop);
    }
}
