/*
 * Provides one blocking Binder call that gives a caller a session object for an app id and key,
 * along with a status callback. CloudServiceProxy writes both strings and the callback binder into
 * a Parcel and waits on transact. The Stub's onTransact reads them back in the same order, calls
 * the implementation's getSession, and writes back the session's binder or null. The proxy turns
 * that binder into an ICloudSession, whose methods transact on its own binder.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudService extends IInterface {

    ICloudSession getSession(String appId, String appKey, IServiceStatusCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements ICloudService {

        private static final String DESCRIPTOR = "com.solvodor.iwds.cloud.ICloudService";

        static final int TRANSACTION_getSession = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICloudService) {
                return (ICloudService) iInterface;
            }

            return new CloudServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSession:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so appId, appKey and then the
                    // callback come out in the order the proxy wrote them.
                    ICloudSession sessionInterfaceReturn = getSession(data.readString(),
                            data.readString(),
                            IServiceStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    // Writes the success marker ahead of the result; the proxy's readException
                    // consumes it before reading the binder.
                    reply.writeNoException();
                    // A null session travels as a null binder, and asInterface on the proxy side
                    // turns it back into null.
                    reply.writeStrongBinder((sessionInterfaceReturn != null)
                            ? sessionInterfaceReturn.asBinder()
                            : null);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class CloudServiceProxy implements ICloudService {
			private IBinder remote;

			/* package */CloudServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final ICloudSession getSession(final String appId, final String appToken, IServiceStatusCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				ICloudSession rval;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(appId);
					data.writeString(appToken);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					// Flags 0 make this a blocking call that waits for the reply Parcel to be
					// filled.
					remote.transact(TRANSACTION_getSession, data, reply, 0);
					reply.readException();
					// If the session lives in the caller's own process, asInterface returns it
					// directly instead of building another proxy.
					rval = ICloudSession.Stub.asInterface(reply.readStrongBinder());
				} finally {
					// Both Parcels return to the pool even when transact or readException throws;
					// rval is returned only on the normal path.
					reply.recycle();
					data.recycle();
				}
				return rval;
			}
        }
    }
}
