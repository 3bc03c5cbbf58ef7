/*
 * Stand-in for the watch SDK's ScheduleInfo: a list of schedule events sent to the watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class ScheduleInfo implements Serializable {

    public Event[] event;

    public ScheduleInfo(int size) {
        event = new Event[size];
    }

    public static class Event implements Serializable {
    }
}
