/*
 * Stand-in for the watch SDK's SyncTimeInfo: the phone's time and time zone at the moment it is made.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;
import java.util.TimeZone;

public class SyncTimeInfo implements Serializable {

    public final long time;
    public final String timeZone;

    public SyncTimeInfo() {
        time = System.currentTimeMillis();
        timeZone = TimeZone.getDefault().getID();
    }

    @Override
    public String toString() {
        return "SyncTimeInfo[time=" + time + ", timeZone=" + timeZone + "]";
    }
}
