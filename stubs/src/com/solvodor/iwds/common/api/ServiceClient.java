/*
 * Stand-in for the watch SDK's ServiceClient: connects to a named service of the stand-in watch
 * link and gives its manager. Connecting succeeds at once, as the link service is always there.
 */
package com.solvodor.iwds.common.api;

import android.content.Context;

import com.solvodor.iwds.uniconnect.ConnectionServiceManager;

import java.util.HashMap;
import java.util.Map;

public class ServiceClient {

    /** The manager class of each named service. */
    private static final Map<String, Class<? extends ServiceManagerContext>> MANAGERS =
            new HashMap<String, Class<? extends ServiceManagerContext>>();

    static {
        MANAGERS.put("service_connection", ConnectionServiceManager.class);
        MANAGERS.put("service_remote_device", com.solvodor.iwds.remotedevice.RemoteDeviceServiceManager.class);
    }

    private final Context mContext;
    private final String mServiceName;
    private final ConnectionCallbacks mCallbacks;
    private ServiceManagerContext mManager;
    private boolean mConnected;

    public ServiceClient(Context context, String serviceName, ConnectionCallbacks callbacks) {
        mContext = context;
        mServiceName = serviceName;
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mManager == null) {
            Class<? extends ServiceManagerContext> type = MANAGERS.get(mServiceName);
            try {
                mManager = type == null ? new ServiceManagerContext(mContext)
                        : type.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                mCallbacks.onConnectFailed(this, new ConnectFailedReason(1));
                return;
            }
        }
        mConnected = true;
        mCallbacks.onConnected(this);
    }

    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            mCallbacks.onDisconnected(this, false);
        }
    }

    public ServiceManagerContext getServiceManagerContext() {
        return mManager;
    }

    public interface ConnectionCallbacks {
        void onConnected(ServiceClient client);

        void onDisconnected(ServiceClient client, boolean unexpected);

        void onConnectFailed(ServiceClient client, ConnectFailedReason reason);
    }
}
