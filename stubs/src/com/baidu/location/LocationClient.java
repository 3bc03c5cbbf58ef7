/*
 * Stand-in for the Baidu location SDK's LocationClient: it has no positioning of its own and hands
 * on to Android's LocationManager. Once started it takes the newest last known fix of the phone's
 * providers and reports it, on the main thread, to its listeners as a BDLocation (coordinates as
 * the provider gives them). Without a fix it asks again every scan span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final LocationClientOption mOption;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            Location fix = lastKnownFix();
            if (fix != null) {
                BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            } else if (mOption.scanSpan >= 1000) {
                mMain.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mMain.post(mLocate);
        }
    }

    public void stop() {
        mStarted = false;
        mMain.removeCallbacks(mLocate);
    }

    private Location lastKnownFix() {
        Location best = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location fix;
            try {
                fix = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                fix = null;
            }
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }
}
