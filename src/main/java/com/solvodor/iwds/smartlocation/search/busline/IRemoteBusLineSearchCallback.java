/*
 * Defines the Binder interface that delivers a bus line search result and an error code to a
 * callback. Stub is the receiving side: a subclass implements onBusLineSearched, and onTransact
 * unpacks each incoming call into it. asInterface gives callers either the Stub itself, when it
 * lives in the same process, or a proxy that writes the call into a Parcel and sends it through
 * the binder. Proxy and Stub must agree on the descriptor, the transaction code and the field
 * order: token, presence flag, result, error code.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This class represents AIDL proxy interface for BusLineSearch call back class. It conveys
 * the bus line search result {@link RemoteBusLineResult} and an error code.
 */
public interface IRemoteBusLineSearchCallback extends IInterface {
    /**
     * Callback method for bus line search result called.
     * @param busLineResult bus line result searched.
     * @param errorCode search result error code.
     */
    public void onBusLineSearched(RemoteBusLineResult busLineResult,
                                  int errorCode) throws RemoteException;

    /**
     * This class represents local class side of IDL implementation.
     */
    public static abstract class Stub extends Binder
            implements IRemoteBusLineSearchCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface; it must be
         * identical on both sides or the call fails.
         */
        private static final String DESCRIPTOR =
                "com.solvodor.iwds.smartlocation.search" +
                ".busline.IRemoteBusLineSearchCallback";
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, the first code available to interface calls;
         * onTransact uses it to select onBusLineSearched.
         */
        private static final int TRANSACTION_BUS_LINE_SEARCHED = 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface on the same binder
            // returns it, which is how asInterface skips the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteBusLineSearchCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // Non-null only when obj is a Stub in this process; then calls go straight to it
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && (iin instanceof IRemoteBusLineSearchCallback)) {
                return (IRemoteBusLineSearchCallback)iin;
            }

            // Any other binder is treated as remote and wrapped in the proxy.
            return new RemoteBusLineSearchCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            RemoteBusLineResult remoteBusLineResult = null;

            switch (code) {
            case TRANSACTION_BUS_LINE_SEARCHED:
                // The token is checked before any field is read, so a call meant for another
                // interface stops here.
                data.enforceInterface(DESCRIPTOR);

                // The proxy writes 1 before a present result and 0 for null, so 0 means no result
                // follows and the error code comes next.
                if (0 != data.readInt()) {
                    // current bus line result is not null, mean that data isn't empty.
                    remoteBusLineResult = RemoteBusLineResult.CREATOR.createFromParcel(data);
                }

                // Must be read after the result, since the proxy writes it last.
                int errorCode = data.readInt();
                this.onBusLineSearched(remoteBusLineResult, errorCode);
                // Marks success in the reply so the proxy's readException returns normally.
                reply.writeNoException();
                break;
            case INTERFACE_TRANSACTION:
                // Answers the framework's interface-name query with this interface's descriptor.
                reply.writeString(DESCRIPTOR);
                break;
            default:
                // Codes this interface does not define fall back to Binder's own handling.
                result = super.onTransact(code, data, reply, flags);
                break;
            }

            return result;
        }

        /**
         * This class represents remote proxy side of IDL implementation.
         */
        private static final class RemoteBusLineSearchCallbackProxy
                implements IRemoteBusLineSearchCallback {
            private IBinder remote;

            RemoteBusLineSearchCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onBusLineSearched(RemoteBusLineResult busLineResult,
                    int errorCode) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even if transact
                // throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken(DESCRIPTOR);

                    if (busLineResult != null) {
                        request.writeInt(1);
                        busLineResult.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }

                    request.writeInt(errorCode);
                    // Flags 0 makes this a blocking call: it returns after the stub's onTransact
                    // has written its reply.
                    remote.transact(Stub.TRANSACTION_BUS_LINE_SEARCHED, request, reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
