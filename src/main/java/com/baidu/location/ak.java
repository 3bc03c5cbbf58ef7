package com.baidu.location;

final class ak extends Thread {
    final af a;

    ak(af outer) {
        a = outer;
    }

    @Override
    public final void run() {
        // af.access$2100 runs only when af.access$2000 returns true.
        if (af.access$2000(a))
            af.access$2100(a);
    }
}
