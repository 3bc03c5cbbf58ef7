/*
 * Defines a one-method Binder callback that carries a single availability flag, with a Stub that
 * receives onAvailable and a Proxy that sends it.
 * IRemoteSearchService.registerRemoteStatusListener passes such a callback across as a binder, and
 * the receiving side gets it back through Stub.asInterface.
 */
package com.solvodor.iwds.smartlocation.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteStatusCallback extends IInterface {
	public static abstract class Stub extends Binder implements
			IRemoteStatusCallback {

		public Stub() {
			attachInterface(this, "com.solvodor.iwds.smartlocation.search.IRemoteStatusCallback");
		}

		/**
		 * Returns null for a null binder, the local object in-process, or a Proxy for a binder
		 * from another process.
		 */
		public static IRemoteStatusCallback asInterface(IBinder obj) {
			if (obj == null)
				return (IRemoteStatusCallback) null;
			IInterface iInterface = obj
					.queryLocalInterface("com.solvodor.iwds.smartlocation.search.IRemoteStatusCallback");
			if (iInterface != null
					&& (iInterface instanceof IRemoteStatusCallback))
				return (IRemoteStatusCallback) iInterface;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean r = true;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.solvodor.iwds.smartlocation.search.IRemoteStatusCallback");
				break;
			// The boolean crosses as an int: the Proxy writes 1 for true and 0 for false, and any
			// non-zero value read here becomes true.
			case TRANSACTION_onAvailable:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteStatusCallback");
				this.onAvailable(0 != data.readInt());
				reply.writeNoException();
				break;
			default:
				r = super.onTransact(code, data, reply, flags);
				break;
			}
			return r;
		}

		private static final class Proxy implements IRemoteStatusCallback {

			private IBinder remote;

			Proxy(IBinder remoteBinder) {
				this.remote = remoteBinder;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void onAvailable(boolean avilable)
					throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteStatusCallback");
					// Must be written right after the token, because the Stub reads exactly one
					// int after enforceInterface.
					var_data.writeInt(avilable ? 1 : 0);
					this.remote.transact(TRANSACTION_onAvailable, var_data,
							var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

		}

		/**
		 * The only code this interface handles; Proxy and Stub must both use it.
		 */
		static final int TRANSACTION_onAvailable = (IBinder.FIRST_CALL_TRANSACTION + 0);

	}

	void onAvailable(boolean available) throws RemoteException;
}
