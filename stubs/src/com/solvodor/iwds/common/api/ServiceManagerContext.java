/*
 * Stand-in for the watch SDK's ServiceManagerContext: the base of a service's client-side manager,
 * which gets the service's binder through its ServiceClientProxy.
 */
package com.solvodor.iwds.common.api;

import android.content.Context;
import android.os.IBinder;

public class ServiceManagerContext {

    protected Context m_context;
    protected ServiceClientProxy m_serviceClientProxy;

    public ServiceManagerContext(Context context) {
        m_context = context;
    }

    public abstract static class ServiceClientProxy {
        public abstract void onServiceConnected(IBinder binder);

        public abstract void onServiceDisconnected(boolean unexpected);

        public abstract IBinder getBinder();
    }
}
