/*
 * Thin wrappers over android.util.Log at five levels. Each level has one overload that tags the
 * message with the simple class name of the given object and one that takes the tag directly.
 */
package com.solvodor.iwds.utils;

import android.util.Log;

public class IwdsLog {
	
	public static void d(Object objRef, String msg) {
		// A null objRef throws NullPointerException at getClass().
		Log.d("" + objRef.getClass().getSimpleName(), msg);
	}
	
	public static void i(Object objRef, String msg) {
		Log.i("" + objRef.getClass().getSimpleName(), msg);
	}
	
	public static void v(Object objRef, String msg) {
		Log.v("" + objRef.getClass().getSimpleName(), msg);
	}
	
	public static void e(Object objRef, String msg) {
        Log.e("" + objRef.getClass().getSimpleName(), msg);
    }
	
	public static void w(Object objRef, String msg) {
        Log.w("" + objRef.getClass().getSimpleName(), msg);
    }
	
	public static void d(String tag, String msg) {
		// Concatenating with "" turns a null tag into the text "null" instead of passing null.
		Log.d("" + tag, msg);
	}
	
	public static void i(String tag, String msg) {
		Log.i("" + tag, msg);
	}
	
	public static void v(String tag, String msg) {
		Log.v("" + tag, msg);
	}
	
	public static void e(String tag, String msg) {
        Log.e("" + tag, msg);
    }
	
	public static void w(String tag, String msg) {
        Log.w("" + tag, msg);
    }
	
}
