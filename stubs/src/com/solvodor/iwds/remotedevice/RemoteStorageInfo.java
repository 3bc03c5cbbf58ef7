/*
 * Stand-in for the watch SDK's storage report; the app names the type only.
 */
package com.solvodor.iwds.remotedevice;

public class RemoteStorageInfo {
}
