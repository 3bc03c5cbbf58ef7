/*
 * Carries a one-way Binder callback that reports how an account operation ended: plain success, or
 * a failure code with a message. The side that receives the listener's binder turns it into an
 * AccountListenerProxy through asInterface and calls onSuccess or onFailure. Each call is packed
 * into a Parcel and sent without waiting for a reply. In the process that created the Stub,
 * onTransact unpacks the call and dispatches it to that process's own implementation.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountListener extends IInterface {

    void onSuccess() throws RemoteException;

    void onFailure(int code, String error) throws RemoteException;

    abstract class Stub extends Binder implements IAccountListener {

        /**
         * Each proxy call writes this token first and enforceInterface checks it, so both ends
         * must use the same string or dispatch throws.
         */
        private static final String DESCRIPTOR = "com.solvodor.iwds.cloud.IAccountListener";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION that proxy and stub must share;
         * renumbering them breaks peers built against the old values.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this same process yields the Stub itself, so calls become direct method
         * calls with no Parcel. Any other binder is wrapped in a proxy, and a null binder gives
         * null.
         */
        public static IAccountListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAccountListener) {
                return (IAccountListener) iInterface;
            }

            return new AccountListenerProxy(binder);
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
                // Proxies send both calls with FLAG_ONEWAY, so no reply is written here and the
                // sender never sees exceptions the listener throws.
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string, matching the order in which the proxy's
                    // onFailure writes them.
                    onFailure(data.readInt(), data.readString());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the listener lives in another process; each method fires a one-way transaction
         * on the wrapped binder.
         */
        private static final class AccountListenerProxy implements IAccountListener {
			private IBinder remote;

			/* package */AccountListenerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void onSuccess() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY returns once the transaction is queued, which is why the reply
					// Parcel is null.
					remote.transact(TRANSACTION_onSuccess, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public final void onFailure(int errno, String error) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(errno);
					data.writeString(error);
					remote.transact(TRANSACTION_onFailure, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
        }
    }
}
