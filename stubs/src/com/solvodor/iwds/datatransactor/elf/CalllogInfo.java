/*
 * Stand-in for the watch SDK's CalllogInfo: one call-log entry sent to the stand-in watch
 * (_id -1 marks the start of a replayed list).
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class CalllogInfo implements Serializable {

    private int _id;
    private long date;
    private int duration;
    private int is_read;
    private String name;
    private int newflag;
    private String number;
    private int type;

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewflag(int newflag) {
        this.newflag = newflag;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CalllogInfo[_id=" + _id + ", date=" + date + ", duration=" + duration + ", is_read="
                + is_read + ", name=" + name + ", newflag=" + newflag + ", number=" + number
                + ", type=" + type + "]";
    }
}
