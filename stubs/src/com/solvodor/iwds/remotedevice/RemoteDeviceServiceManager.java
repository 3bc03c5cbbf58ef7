/*
 * Stand-in for the watch SDK's remote-device service manager ("service_remote_device"): what the
 * phone asks of the stand-in watch's apps and processes. Replies come on the main looper, as the
 * SDK's would; the watch answers only while the link is up, and is ready while it is.
 */
package com.solvodor.iwds.remotedevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.common.api.ServiceManagerContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RemoteDeviceServiceManager extends ServiceManagerContext {

    private RemoteDeviceStatusListener mStatusListener;
    private RemoteDeviceAppListener mAppListener;
    private RemoteDeviceProcessListener mProcessListener;

    private final BroadcastReceiver mLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mStatusListener != null) {
                mStatusListener.onRemoteDeviceReady(StandInWatch.ACTION_CONNECTED.equals(intent.getAction()));
            }
        }
    };

    public RemoteDeviceServiceManager(Context context) {
        super(context);
    }

    public void registerStatusListener(RemoteDeviceStatusListener listener) {
        if (mStatusListener == null) {
            IntentFilter filter = new IntentFilter(StandInWatch.ACTION_CONNECTED);
            filter.addAction(StandInWatch.ACTION_DISCONNECTED);
            m_context.registerReceiver(mLinkReceiver, filter);
        }
        mStatusListener = listener;
        reply(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onRemoteDeviceReady(StandInWatch.get().isConnected());
                }
            }
        }, true);
    }

    public void unregisterStatusListener() {
        if (mStatusListener != null) {
            m_context.unregisterReceiver(mLinkReceiver);
            mStatusListener = null;
        }
    }

    public void registerAppListener(RemoteDeviceAppListener listener) {
        mAppListener = listener;
    }

    public void unregisterAppListener() {
        mAppListener = null;
    }

    public void registerProcessListener(RemoteDeviceProcessListener listener) {
        mProcessListener = listener;
    }

    public void unregisterProcessListener() {
        mProcessListener = null;
    }

    public void requestGetAppList() {
        reply(new Runnable() {
            @Override
            public void run() {
                StandInWatch watch = StandInWatch.get();
                List<RemoteApplicationInfo> list = new ArrayList<RemoteApplicationInfo>();
                for (Map.Entry<String, String> app : watch.apps().entrySet()) {
                    RemoteApplicationInfo info = new RemoteApplicationInfo();
                    info.packageName = app.getKey();
                    info.label = app.getValue();
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = app.getKey();
                    info.applicationInfo.flags = watch.isSystemApp(app.getKey()) ? ApplicationInfo.FLAG_SYSTEM : 0;
                    list.add(info);
                }
                if (mAppListener != null) {
                    mAppListener.onRemoteAppInfoListAvailable(list);
                }
            }
        }, false);
    }

    public void requestRunningAppProcessInfo() {
        reply(new Runnable() {
            @Override
            public void run() {
                List<RemoteProcessInfo> list = new ArrayList<RemoteProcessInfo>();
                for (String name : StandInWatch.get().runningProcesses()) {
                    RemoteProcessInfo info = new RemoteProcessInfo();
                    info.processName = name;
                    list.add(info);
                }
                if (mProcessListener != null) {
                    mProcessListener.onResponseRunningAppProcessInfo(list);
                }
            }
        }, false);
    }

    public void requestDeleteApp(final String packageName) {
        reply(new Runnable() {
            @Override
            public void run() {
                boolean done = StandInWatch.get().deleteApp(packageName);
                if (mAppListener != null) {
                    mAppListener.onDoneDeleteApp(packageName, done ? 1 : 0);
                }
            }
        }, false);
    }

    public void requestKillProcess(final String packageName) {
        reply(new Runnable() {
            @Override
            public void run() {
                boolean done = StandInWatch.get().killProcess(packageName);
                if (mProcessListener != null) {
                    mProcessListener.onDoneKillProcess(String.valueOf(done));
                }
            }
        }, false);
    }

    /** Sends the app file to the watch in four parts, reporting each, then the watch installs it. */
    public void requestInstallApp(final String apkPath, boolean forceInstall) {
        reply(new Runnable() {
            @Override
            public void run() {
                File file = new File(apkPath);
                Properties props = StandInWatch.appProperties(file);
                String packageName = props == null ? null : props.getProperty("package");
                long length = file.length();
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] part = new byte[(int) (length / 4 + 1)];
                    for (int n; (n = in.read(part)) > 0;) {
                        sent += n;
                        if (mAppListener != null) {
                            mAppListener.onSendFileProgressForInstall(packageName, (int) (sent * 100 / length));
                        }
                    }
                } catch (IOException e) {
                    // nothing was sent
                }
                String installed = sent == length && length > 0 ? StandInWatch.get().installApp(file) : null;
                if (mAppListener != null) {
                    mAppListener.onDoneInstallApp(packageName, installed != null ? 1 : 0);
                }
            }
        }, false);
    }

    /** Posts the watch's answer; requests other than the status go unanswered while unlinked. */
    private void reply(Runnable answer, boolean always) {
        if (always || StandInWatch.get().isConnected()) {
            StandInWatch.get().post(answer);
        }
    }
}
