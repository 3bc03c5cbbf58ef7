/*
 * Defines the Binder interface that hands a bus station search result and an error code to a
 * callback. Stub is the receiving side: a subclass supplies onBusStationSearched, and onTransact
 * decodes each incoming call into it. asInterface returns the Stub directly when it lives in the
 * calling process, and otherwise wraps the binder in a proxy that packs the call into a Parcel.
 * Proxy and Stub rely on the same descriptor, transaction code and write order: token, presence
 * flag, result, error code.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This class represents AIDL proxy interface for BusStationSearch call back class. It conveys
 * the bus station search result {@link RemoteBusStationResult} and an error code.
 */
public interface IRemoteBusStationSearchCallback extends IInterface {
    /**
     * Callback method for bus station search result called.
     * @param busStationResult bus station result searched.
     * @param errorCode search result error code.
     */
    public void onBusStationSearched(RemoteBusStationResult busStationResult,
                                     int errorCode) throws RemoteException;

    /**
     * This class represents local class side of IDL implementation.
     */
    public static abstract class Stub extends Binder
            implements IRemoteBusStationSearchCallback {
        /**
         * Token the proxy writes first and enforceInterface checks; a mismatch makes the incoming
         * call fail before any field is read.
         */
        private static final String DESCRIPTOR =
                "com.solvodor.iwds.smartlocation.search" +
                ".busline.IRemoteBusStationSearchCallback";
        /**
         * Same value as IBinder.FIRST_CALL_TRANSACTION; onTransact uses it to route a call to
         * onBusStationSearched.
         */
        private static final int TRANSACTION_BUS_STATION_SEARCHED = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface on this binder return the
            // Stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteBusStationSearchCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // Returns non-null only for a Stub in this process, so in-process callers skip
            // parceling altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && (iin instanceof IRemoteBusStationSearchCallback)) {
                return (IRemoteBusStationSearchCallback)iin;
            }

            // Any other binder is treated as remote and wrapped in the proxy.
            return new RemoteBusStationSearchCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            RemoteBusStationResult remoteBusStationResult = null;

            switch (code) {
            case TRANSACTION_BUS_STATION_SEARCHED:
                // Verifies the token before reading the flag, so parcels built for another
                // interface are refused.
                data.enforceInterface(DESCRIPTOR);

                // A 1 here means the proxy wrote a result next; 0 means it sent null and the error
                // code follows at once.
                if (0 != data.readInt()) {
                    // current bus station result is not null, mean that data isn't empty.
                    remoteBusStationResult =
                            RemoteBusStationResult.CREATOR.createFromParcel(data);
                }

                // Read last because the proxy writes the error code after the result.
                int errorCode = data.readInt();
                this.onBusStationSearched(remoteBusStationResult, errorCode);
                // Writes the no-exception marker that the proxy's readException expects.
                reply.writeNoException();
                break;
            case INTERFACE_TRANSACTION:
                // Replies to the framework's interface-name query with the descriptor.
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
        private static final class RemoteBusStationSearchCallbackProxy
                implements IRemoteBusStationSearchCallback {
            private IBinder remote;

            RemoteBusStationSearchCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onBusStationSearched(RemoteBusStationResult busStationResult,
                    int errorCode) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, whether or not transact
                // throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken(DESCRIPTOR);

                    // The presence flag lets the stub tell a null result from an empty one, since
                    // writeToParcel cannot be called on null.
                    if (busStationResult != null) {
                        request.writeInt(1);
                        busStationResult.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }

                    request.writeInt(errorCode);
                    // Flags 0 makes the call blocking: it returns once the stub's reply has been
                    // written.
                    remote.transact(Stub.TRANSACTION_BUS_STATION_SEARCHED, request, reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
