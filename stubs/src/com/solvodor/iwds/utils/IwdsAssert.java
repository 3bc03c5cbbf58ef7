/*
 * Stand-in for the watch SDK's IwdsAssert: a failed condition is a programming error; it is
 * logged and stops the caller with an AssertionError.
 */
package com.solvodor.iwds.utils;

import android.util.Log;

public class IwdsAssert {

    public static void dieIf(String tag, boolean condition, String message) {
        if (condition) {
            Log.e(tag, message);
            throw new AssertionError(tag + ": " + message);
        }
    }
}
