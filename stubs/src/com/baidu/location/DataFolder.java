/*
 * Stand-in for the Baidu location SDK's internal storage paths (not served by any registry):
 * getPath() is the SDK's folder for its record files on external storage, made when missing;
 * null when it can't be had.
 */
package com.baidu.location;

import android.os.Environment;

import java.io.File;

final class DataFolder {

    private DataFolder() {
    }

    static String getPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "baidu/tempdata");
        return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
    }
}
