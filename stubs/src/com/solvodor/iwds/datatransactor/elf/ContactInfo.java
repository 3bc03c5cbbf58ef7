/*
 * Stand-in for the watch SDK's ContactInfo: one contact (raw id, name, phones, e-mails) sent to the
 * stand-in watch, with the operation (0 added, 1 changed, 2 deleted). The phone and e-mail lists are
 * empty, never null, until set.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {

    public int operation;
    public String raw_id;
    public String name;
    private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
    private List<EmailInfo> emailList = new ArrayList<EmailInfo>();

    public ContactInfo(String rawId, String name) {
        this.raw_id = rawId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
    }

    public List<EmailInfo> getEmail() {
        return emailList;
    }

    public void setEmail(List<EmailInfo> emailList) {
        this.emailList = emailList;
    }

    @Override
    public String toString() {
        return "ContactInfo[operation=" + operation + ", raw_id=" + raw_id + ", name=" + name
                + ", phones=" + phoneList + ", emails=" + emailList + "]";
    }

    public static class PhoneInfo implements Serializable {
        public int type;
        public String number;

        @Override
        public String toString() {
            return type + ":" + number;
        }
    }

    public static class EmailInfo implements Serializable {
        public int type;
        public String email;

        @Override
        public String toString() {
            return type + ":" + email;
        }
    }
}
