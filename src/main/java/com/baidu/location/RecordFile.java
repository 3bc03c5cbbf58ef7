/*
 * Stores two long values in a small file in the DataFolder directory, each in its own slot framed
 * by an int marker before and after. Writes put marker, value, marker at a slot's offset. Reads
 * return the value only when both framing ints match, and return -1 otherwise or on any I/O
 * failure.
 */
package com.baidu.location;

import java.io.File;
import java.io.RandomAccessFile;

final class RecordFile {
    static RecordFile instance;
    String fileName = "firll.dat";
    int marker = 3164; // 0xc5c
    int firstOffset = 0;
    /**
     * Each slot spans 16 bytes (4 + 8 + 4), so the first covers bytes 0 to 15 and the second 20 to
     * 35.
     */
    int secondOffset = 20;

    private long read(int offset) {
        long value = -1L;
        String fileDir = DataFolder.getPath();
        if (fileDir != null) {
            String filePath = fileDir + File.separator + fileName;
            try {
                // Mode "rw" creates a missing file, so a first read runs past the end and lands in
                // the catch, leaving -1.
                RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                raf.seek(offset);
                int prefix = raf.readInt();
                long stored = raf.readLong();
                int suffix = raf.readInt();
                raf.close();
                // The two framing ints are compared only with each other, not with marker.
                if (prefix == suffix) {
                    value = stored;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static RecordFile getInstance() {
        if (instance == null) {
            instance = new RecordFile();
        }
        return instance;
    }

    private void write(int offset, long value) {
        String fileDir = DataFolder.getPath();
        if (fileDir != null) {
            String filePath = fileDir + File.separator + fileName;
            try {
                RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                raf.seek(offset);
                raf.writeInt(marker);
                raf.writeLong(value);
                raf.writeInt(marker);
                raf.close();
            } catch (Exception e) {
            }
        }

    }

    public final void setFirst(long value) {
        write(firstOffset, value);
    }

    public final long getFirst() {
        return read(firstOffset);
    }

    public final void setSecond(long value) {
        write(secondOffset, value);
    }

    public final long getSecond() {
        return read(secondOffset);
    }
}
