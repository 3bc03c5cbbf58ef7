/*
 * Defines the callback through which a drive route search result and its error code are handed
 * back, possibly from another process. Stub.asInterface turns an IBinder into a usable callback:
 * either the local Stub or a DriveRouteSearchCallbackProxy. The proxy packs the arguments into a
 * Parcel and sends transaction 1. Stub.onTransact unpacks that transaction and then calls
 * onDriveRouteSearched.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteDriveRouteSearchCallback extends IInterface {
	public abstract void onDriveRouteSearched(RemoteDriveRouteResult remoteDriveRouteResult, int errorCode)
			throws RemoteException;

	static abstract class Stub extends Binder implements IRemoteDriveRouteSearchCallback {
		public Stub() {
			attachInterface(this, "com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback");
		}

		public static IRemoteDriveRouteSearchCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// queryLocalInterface gives a non-null object only when the binder was created in this
			// process under the same descriptor; in that case no proxy is needed.
			IInterface iface = binder.queryLocalInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback");
			if ((iface != null) && ((iface instanceof IRemoteDriveRouteSearchCallback))) {
				return (IRemoteDriveRouteSearchCallback)iface;
			}
			return new DriveRouteSearchCallbackProxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			case INTERFACE_TRANSACTION:
				reply.writeString("com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback");
				return true;
			// Code 1 drops out of the switch into the argument reading that follows.
			case 1:
			}
			// enforceInterface throws SecurityException if the caller's token differs from this
			// descriptor, so a mismatched caller never reaches the callback.
			data.enforceInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback");

			onDriveRouteSearched(data.readInt() != 0 ? RemoteDriveRouteResult.CREATOR.createFromParcel(data) : null, data.readInt());

			reply.writeNoException();
			return true;
		}

		private static final class DriveRouteSearchCallbackProxy implements IRemoteDriveRouteSearchCallback {
			private IBinder remote;

			DriveRouteSearchCallbackProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void onDriveRouteSearched(RemoteDriveRouteResult driveRouteResult,
					int errorCode) throws RemoteException {
				Parcel dataParcel = Parcel.obtain();
				Parcel replyParcel = Parcel.obtain();
				try {
					dataParcel.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback");
					// The leading int tells the reader whether a result follows: 1 means a
					// parceled result comes next, and 0 means null with nothing more written.
					if (driveRouteResult != null) {
						dataParcel.writeInt(1);
						driveRouteResult.writeToParcel(dataParcel, 0);
					} else {
						dataParcel.writeInt(0);
					}

					dataParcel.writeInt(errorCode);
					// Flags of 0 make this a blocking two-way call; the reply carries only the
					// exception status.
					remote.transact(1, dataParcel, replyParcel, 0);
					replyParcel.readException();
				} finally {
					// Both parcels come from a shared pool via obtain, and they are given back in
					// finally even when transact throws.
					replyParcel.recycle();
					dataParcel.recycle();
				}
			}
		}
	}
}
