/*
 * Lets a fragment consume key-up events that WMActivity forwards, by returning true.
 */
package com.solvodor.watchmanager;

import android.view.KeyEvent;

abstract public interface WMKeyEventCallback {

    public boolean onKeyUp(int keyCode, KeyEvent event);

}
