/*
 * Stand-in for the watch SDK's description of a process running on the watch.
 */
package com.solvodor.iwds.remotedevice;

public class RemoteProcessInfo {
    public String processName;
}
