/*
 * Stand-in for the Baidu location SDK's BDLocationListener: hears the fixes a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
