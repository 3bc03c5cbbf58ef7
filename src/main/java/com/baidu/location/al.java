package com.baidu.location;

import java.io.File;
import java.io.RandomAccessFile;

final class al {
    static al c;
    String a = "firll.dat";
    int b = 3164; // 0xc5c
    int d = 0;
    int e = 20;

    /**
     * Returns -1 when the directory is missing, the read fails, or the two markers differ.
     */
    private long a(int offset) {
        long value = -1L;
        String fileDir = ae.h();
        if (fileDir != null) {
            String filePath = fileDir + File.separator + a;
            try {
                RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                // Each record is 16 bytes: an int marker, the long value, then the same int
                // marker. Offsets 0 and 20 never overlap.
                raf.seek(offset);
                int prefix = raf.readInt();
                long stored = raf.readLong();
                int suffix = raf.readInt();
                raf.close();
                // Equal markers show that the write finished. A record torn part way through is
                // rejected.
                if (prefix == suffix) {
                    value = stored;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Lazy singleton without synchronization; concurrent first calls may create two instances.
     */
    public static al a() {
        if (c == null) {
            c = new al();
        }
        return c;
    }

    private void a(int offset, long value) {
        String fileDir = ae.h();
        if (fileDir != null) {
            String filePath = fileDir + File.separator + a;
            try {
                RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                raf.seek(offset);
                raf.writeInt(b);
                raf.writeLong(value);
                raf.writeInt(b);
                raf.close();
            } catch (Exception e) {
            }
        }

    }

    public final void a(long value) {
        a(d, value);
    }

    public final long b() {
        return a(d);
    }

    public final void b(long value) {
        a(e, value);
    }

    public final long c() {
        return a(e);
    }
}
