/*
 * Stand-in for the watch SDK's description of an app installed on the watch.
 */
package com.solvodor.iwds.remotedevice;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

public class RemoteApplicationInfo {
    public String packageName;
    public CharSequence label;
    public Bitmap iconBitmap;
    public ApplicationInfo applicationInfo;
}
