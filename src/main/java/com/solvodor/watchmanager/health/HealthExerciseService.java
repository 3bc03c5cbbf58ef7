/*
 * Keeps a DataTransactor open on the health channel from onCreate until onDestroy. Each object the
 * watch sends arrives in onDataArrived, which matches it by type to the operator that saves it and
 * then sends one UPDATE_HEALTH_UI broadcast. Objects of any other type are dropped without a
 * broadcast. The link, channel and transfer callbacks do nothing.
 */
package com.solvodor.watchmanager.health;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.watchmanager.util.UUIDS;

/**
 * Keeps the health channel open and stores what the watch sends on it: hourly steps, daily step
 * totals and heart-rate readings. Each stored item is announced with UPDATE_HEALTH_UI.
 */
public class HealthExerciseService extends Service implements DataTransactor.DataTransactorCallback {

    public static final String ACTION_UPDATE_HEALTH_UI = "com.solvodor.action.UPDATE_HEALTH_UI";

    private DataTransactor transactor;

    @Override
    public void onCreate() {
        super.onCreate();
        transactor = new DataTransactor(this, this, UUIDS.HEALTH);
        transactor.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and the new
        // instance's onCreate reopens the channel.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        transactor.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only through start requests.
        return null;
    }

    @Override
    public void onDataArrived(Object object) {
        if (object instanceof TodayStepsInfo) {
            new TodayStepsOperator(this).save((TodayStepsInfo) object);
        } else if (object instanceof EverydayStepsInfo) {
            new EverydayStepsOperator(this).save((EverydayStepsInfo) object);
        } else if (object instanceof HeartRateInfo) {
            new HeartRateOperator(this).save((HeartRateInfo) object);
        } else {
            return;
        }
        sendBroadcast(new Intent(ACTION_UPDATE_HEALTH_UI));
    }

    @Override
    public void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {
    }

    @Override
    public void onChannelAvailable(boolean isAvailable) {
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
    }

    @Override
    public void onSendFileProgress(int progress) {
    }

    @Override
    public void onRecvFileProgress(int progress) {
    }
}
