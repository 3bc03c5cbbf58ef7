package com.baidu.location;

final class ai implements Runnable {
    final af a;

    ai(af outer) {
        a = outer;
    }

    @Override
    public final void run() {
        // Delegates the whole task to af through its accessor; this class keeps no state beyond
        // the reference.
        af.access$1900(a);
    }
}
