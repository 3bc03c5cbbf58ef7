/*
 * Lets a walk route search result and an error code be passed back to a listener through Binder. A
 * holder of the IBinder converts it with Stub.asInterface and calls onWalkRouteSearched on what it
 * gets back. Across processes the proxy writes the descriptor, a presence flag, the result and the
 * error code. Stub.onTransact checks and consumes those values in that exact order before it
 * invokes the implementation.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteWalkRouteSearchCallback extends IInterface {
	public abstract void onWalkRouteSearched(RemoteWalkRouteResult remoteWalkRouteResult, int errorCode)
			throws RemoteException;

	static abstract class Stub extends Binder implements IRemoteWalkRouteSearchCallback {
		public IBinder asBinder() {
			return this;
		}

		public Stub() {
			attachInterface(this, "com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback");
		}

		public static IRemoteWalkRouteSearchCallback asInterface(IBinder binder) {
			// A null binder gives a null callback, so callers must check the value before use.
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback");
			if ((iface != null) && ((iface instanceof IRemoteWalkRouteSearchCallback))) {
				return (IRemoteWalkRouteSearchCallback)iface;
			}
			return new WalkRouteSearchCallbackProxy(binder);
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
			switch (code) {
				default:
					return super.onTransact(code, data, reply, flags);
				case INTERFACE_TRANSACTION:
					reply.writeString("com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback");
					return true;

				// Transaction 1 is the only callback code; it continues past the switch to be
				// unpacked.
				case 1:
			}
			data.enforceInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback");

			// A zero flag means no result was parceled, so null is passed; the error code int
			// always comes after the optional result.
			onWalkRouteSearched(data.readInt() != 0 ? RemoteWalkRouteResult.CREATOR.createFromParcel(data) : null, data.readInt());

			reply.writeNoException();
			return true;
		}

		private static final class WalkRouteSearchCallbackProxy implements IRemoteWalkRouteSearchCallback {
			private IBinder remote;

			WalkRouteSearchCallbackProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				// Returns the wrapped binder, so passing the proxy on again sends the same remote
				// object.
				return this.remote;
			}

			public final void onWalkRouteSearched(RemoteWalkRouteResult walkRouteResult, int errorCode) throws RemoteException {
				Parcel dataParcel = Parcel.obtain();
				Parcel replyParcel = Parcel.obtain();
				try {
					// The descriptor token written first is the one the stub checks with
					// enforceInterface before it reads anything else.
					dataParcel.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback");
					if (walkRouteResult != null) {
						dataParcel.writeInt(1);
						walkRouteResult.writeToParcel(dataParcel, 0);
					} else {
						dataParcel.writeInt(0);
					}
					dataParcel.writeInt(errorCode);
					// Sends transaction code 1, which is the only code the stub maps to
					// onWalkRouteSearched.
					remote.transact(1, dataParcel, replyParcel, 0);
					replyParcel.readException();
				} finally {
					replyParcel.recycle();
					dataParcel.recycle();
				}
			}
		}
	}
}
