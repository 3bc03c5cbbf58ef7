/*
 * Stand-in for the watch SDK's connection service manager ("service_connection"): what the phone
 * asks of the link itself. Unbonding makes the stand-in watch forget the phone.
 */
package com.solvodor.iwds.uniconnect;

import android.content.Context;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.common.api.ServiceManagerContext;

public class ConnectionServiceManager extends ServiceManagerContext {

    public ConnectionServiceManager(Context context) {
        super(context);
    }

    /** Returns once the link is down and the disconnected broadcast has gone out. */
    public void unbond() {
        StandInWatch.get().unbond(m_context);
    }
}
