/*
 * Stand-in for the watch SDK's SmsInfo: one text message sent to the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class SmsInfo implements Serializable {

    private int id;
    private int type;
    private String address;
    private String body;
    private int protocol;
    private int read;
    private long date;
    private int threadId;
    private String person;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    @Override
    public String toString() {
        return "SmsInfo[id=" + id + ", type=" + type + ", address=" + address + ", body=" + body
                + ", protocol=" + protocol + ", read=" + read + ", date=" + date + ", threadId="
                + threadId + ", person=" + person + "]";
    }
}
