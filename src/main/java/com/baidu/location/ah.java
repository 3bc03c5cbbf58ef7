package com.baidu.location;

final class ah implements Runnable {
    final af a;

    ah(af outer) {
        a = outer;
    }

    @Override
    public final void run() {
        // Calls a.d() only when ar.f() returns true at the moment this task runs; otherwise it
        // does nothing.
        if (ar.f()) {
            a.d();
        }
    }
}
