/*
 * Stand-in for the watch itself and its link (no Bluetooth, no wire protocol): one watch lives in
 * the process. It is bonded or not and linked or not, and keeps, per channel UUID, what the phone
 * sent it. The SDK stand-ins (DataTransactor and the models built on it) talk to it; a run or a
 * test drives it: bring the link up or down, send an object or a request to the phone, read what
 * the watch received. On the update channel its system updater answers, and it keeps its installed
 * apps and running processes (see the end of the class).
 */
package com.solvodor.iwds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvodor.iwds.datatransactor.DataTransactor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StandInWatch {

    public static final String ACTION_CONNECTED = "iwds.uniconnect.action.connected_address";
    public static final String ACTION_DISCONNECTED = "iwds.uniconnect.action.disconnected_address";
    public static final String EXTRA_DEVICE = "DeviceDescriptor";

    private static StandInWatch sWatch = new StandInWatch();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<DataTransactor> mOpen = new ArrayList<DataTransactor>();
    private final Map<String, List<Object>> mReceived = new HashMap<String, List<Object>>();
    private DeviceDescriptor mDescriptor = new DeviceDescriptor("00:11:22:33:44:55", "W1", "Solvodor");
    private boolean mBonded = true;
    private boolean mConnected;
    private final Map<String, Integer> mRefusals = new HashMap<String, Integer>();

    public static synchronized StandInWatch get() {
        return sWatch;
    }

    /** A new watch, unlinked and with nothing received: for a fresh start (tests). */
    public static synchronized void reset() {
        sWatch = new StandInWatch();
    }

    public synchronized DeviceDescriptor getDescriptor() {
        return mDescriptor;
    }

    public synchronized boolean isBonded() {
        return mBonded;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    /** Brings the link up (a bonded watch only); open channels and the system hear of it. */
    public void linkUp(Context context) {
        synchronized (this) {
            if (!mBonded || mConnected) {
                return;
            }
            mConnected = true;
        }
        announce(context, true);
    }

    public void linkDown(Context context) {
        synchronized (this) {
            if (!mConnected) {
                return;
            }
            mConnected = false;
        }
        announce(context, false);
    }

    /** Forgets the phone: the link goes down and stays down. */
    public void unbond(Context context) {
        linkDown(context);
        synchronized (this) {
            mBonded = false;
        }
    }

    private void announce(Context context, boolean up) {
        DeviceDescriptor descriptor = getDescriptor();
        for (DataTransactor transactor : openChannels(null)) {
            transactor.linkChanged(descriptor, up);
        }
        Intent intent = new Intent(up ? ACTION_CONNECTED : ACTION_DISCONNECTED);
        intent.putExtra(EXTRA_DEVICE, descriptor);
        context.sendBroadcast(intent);
    }

    public void open(DataTransactor transactor) {
        boolean up;
        synchronized (this) {
            if (mOpen.contains(transactor)) {
                return;
            }
            mOpen.add(transactor);
            up = mConnected;
        }
        if (up) {
            transactor.linkChanged(getDescriptor(), true);
        }
    }

    public synchronized void close(DataTransactor transactor) {
        mOpen.remove(transactor);
    }

    /** Channels open on uuid (all when uuid is null). */
    public synchronized List<DataTransactor> openChannels(String uuid) {
        List<DataTransactor> list = new ArrayList<DataTransactor>();
        for (DataTransactor transactor : mOpen) {
            if (uuid == null || uuid.equals(transactor.getUuid())) {
                list.add(transactor);
            }
        }
        return list;
    }

    /** The watch is busy on uuid: it refuses the next count sends there. */
    public synchronized void refuseNext(String uuid, int count) {
        mRefusals.put(uuid, count);
    }

    /** The watch takes what the phone sent; false while the link is down or it refuses. */
    public synchronized boolean receive(String uuid, Object object) {
        if (!mConnected) {
            return false;
        }
        Integer refusals = mRefusals.get(uuid);
        if (refusals != null && refusals > 0) {
            mRefusals.put(uuid, refusals - 1);
            return false;
        }
        List<Object> list = mReceived.get(uuid);
        if (list == null) {
            list = new ArrayList<Object>();
            mReceived.put(uuid, list);
        }
        list.add(object);
        if (OTA.equals(uuid)) {
            updater(object);
        }
        return true;
    }

    /** What the phone sent on uuid so far, oldest first. */
    public synchronized List<Object> received(String uuid) {
        List<Object> list = mReceived.get(uuid);
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }

    /** The watch sends an object to the phone on uuid. */
    public void sendToPhone(String uuid, Object object) {
        if (isConnected()) {
            for (DataTransactor transactor : openChannels(uuid)) {
                transactor.arrive(object);
            }
        }
    }

    /** The watch asks the phone's model on uuid for its data. */
    public void requestFromPhone(String uuid) {
        if (isConnected()) {
            for (DataTransactor transactor : openChannels(uuid)) {
                transactor.request();
            }
        }
    }

    public void post(Runnable runnable) {
        mMain.post(runnable);
    }

    /** The update channel, where the watch's system updater listens. */
    public static final String OTA = "439536e2-cc6a-11e4-90da-5404a6abe086";
    private String mDisplayId = "W1-1.0.0";
    private byte[] mUpdatePackage;

    /** The watch's system version. */
    public synchronized String getDisplayId() {
        return mDisplayId;
    }

    public synchronized void setDisplayId(String displayId) {
        mDisplayId = displayId;
    }

    /** The updater keeps a copy of the package it is sent, reports its model and version on
     * "version", and on "updates" installs the package and reports the result. */
    private void updater(Object object) {
        if (object instanceof File) {
            try {
                mUpdatePackage = Files.readAllBytes(((File) object).toPath());
            } catch (IOException e) {
                mUpdatePackage = null;
            }
        } else if ("version".equals(object)) {
            sendToPhone(OTA, "model=" + mDescriptor.model);
            sendToPhone(OTA, "displayid=" + mDisplayId);
        } else if ("updates".equals(object)) {
            sendToPhone(OTA, "recovery=0");
            if (install()) {
                sendToPhone(OTA, "displayid=" + mDisplayId);
                sendToPhone(OTA, "recovery=1");
            } else {
                sendToPhone(OTA, "recovery=2");
            }
        }
    }

    /** Installs the kept package if it is for this model and starts from this version. */
    private boolean install() {
        if (mUpdatePackage == null) {
            return false;
        }
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(mUpdatePackage));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                if (entry.getName().equals("update.properties")) {
                    Properties props = new Properties();
                    props.load(zip);
                    if (mDescriptor.model.equals(props.getProperty("model"))
                            && mDisplayId.equals(props.getProperty("from"))) {
                        mDisplayId = props.getProperty("to");
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // a damaged package does not install
        }
        return false;
    }

    /** The watch's apps (package name to label), which of them are system apps, what runs. */
    private final Map<String, String> mApps = new LinkedHashMap<String, String>();
    private final Set<String> mSystemApps = new HashSet<String>();
    private final List<String> mRunning = new ArrayList<String>();

    {
        addApp("system", "System", true, true);
        addApp("com.android.settings", "Settings", true, true);
        addApp("com.solvodor.theme", "Themes", true, false);
    }

    /** Puts an app on the watch, as the factory (system) or the user installed it. */
    public synchronized void addApp(String packageName, String label, boolean system, boolean running) {
        mApps.put(packageName, label);
        if (system) {
            mSystemApps.add(packageName);
        }
        if (running && !mRunning.contains(packageName)) {
            mRunning.add(packageName);
        }
    }

    public synchronized Map<String, String> apps() {
        return new LinkedHashMap<String, String>(mApps);
    }

    public synchronized boolean isSystemApp(String packageName) {
        return mSystemApps.contains(packageName);
    }

    public synchronized List<String> runningProcesses() {
        return new ArrayList<String>(mRunning);
    }

    /** An app file is a zip whose app.properties names its package and label: those, or null. */
    public static Properties appProperties(File file) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                if (entry.getName().equals("app.properties")) {
                    Properties props = new Properties();
                    props.load(zip);
                    return props.getProperty("package") == null ? null : props;
                }
            }
        } catch (IOException e) {
            // not an app file
        }
        return null;
    }

    /** Installs an app file and starts the app; returns its package, or null for no app. */
    public synchronized String installApp(File file) {
        Properties props = appProperties(file);
        if (props == null) {
            return null;
        }
        String packageName = props.getProperty("package");
        addApp(packageName, props.getProperty("label", packageName), false, true);
        return packageName;
    }

    /** Uninstalls a user app (system apps stay); its process ends with it. */
    public synchronized boolean deleteApp(String packageName) {
        if (!mApps.containsKey(packageName) || mSystemApps.contains(packageName)) {
            return false;
        }
        mApps.remove(packageName);
        mRunning.remove(packageName);
        return true;
    }

    public synchronized boolean killProcess(String packageName) {
        return mRunning.remove(packageName);
    }
}
