/*
 * Stand-in for the watch SDK's NotificationInfo: one phone notification as the watch shows it.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

    public String packageName;
    public String title;
    public String appName;
    public String content;
    public long updateTime;

    @Override
    public String toString() {
        return "NotificationInfo[" + packageName + ", " + appName + ", " + content + ", " + updateTime + "]";
    }
}
