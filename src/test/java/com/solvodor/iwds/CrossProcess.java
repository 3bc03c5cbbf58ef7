package com.solvodor.iwds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A binder that hides a local Stub, so asInterface gives the Proxy and every call is parcelled. */
public final class CrossProcess {

    private CrossProcess() {
    }

    public static IBinder remote(final IBinder stub) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With no local interface, asInterface returns the Proxy, so arguments and results
                // are written to and read back from parcels.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The parcelled call runs the real stub on the caller's thread, so its work ends
                // before transact returns.
                return stub.transact(code, data, reply, flags);
            }
        };
    }
}
