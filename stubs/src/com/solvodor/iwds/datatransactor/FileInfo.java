/*
 * Stand-in for the watch SDK's FileInfo: what a side says of a file it asks to send.
 */
package com.solvodor.iwds.datatransactor;

import java.io.Serializable;

public class FileInfo implements Serializable {

    public String name;
    public long length;
}
