/*
 * Delivers a bus route search result and an error code to a listener that may live in another
 * process, over Binder. Stub.asInterface gives a caller a typed callback: the Stub itself when the
 * binder is local, or else a proxy. The proxy flattens the arguments into a Parcel and sends
 * transaction 1. Stub.onTransact reads them back in the same order and calls onBusRouteSearched on
 * the implementation.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteBusRouteSearchCallback extends IInterface {
	public abstract void onBusRouteSearched(RemoteBusRouteResult busRouteResult, int errorCode) throws RemoteException;

	/**
	 * Receiving side: a subclass implements onBusRouteSearched and is itself handed out as the
	 * binder object.
	 */
	public static abstract class Stub extends Binder implements IRemoteBusRouteSearchCallback {
		public IBinder asBinder() {
			return this;
		}


		public Stub() {
			// Registers this object under the descriptor so that queryLocalInterface in the same
			// process returns it directly.
			attachInterface(this, "com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback");
		}

		public static IRemoteBusRouteSearchCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback");
			// A same-process match is returned as-is, so calls skip Parcel marshalling entirely; a
			// null binder yields null rather than a proxy.
			if ((iface != null) && ((iface instanceof IRemoteBusRouteSearchCallback))) {
				return (IRemoteBusRouteSearchCallback)iface;
			}
			return new BusRouteSearchCallbackProxy(binder);
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				default:
					return super.onTransact(code, data, reply, flags);
				case INTERFACE_TRANSACTION:
					reply.writeString("com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback");
					return true;

				// Code 1 has no body, so it leaves the switch and runs the unmarshalling below;
				// any other unknown code goes to Binder's default handling.
				case 1:
			}
			data.enforceInterface("com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback");

			// Java evaluates arguments left to right, so the presence flag, then the result, then
			// the error code are read in the order the proxy wrote them; a flag of 0 delivers a
			// null result.
			onBusRouteSearched(data.readInt() != 0 ? RemoteBusRouteResult.CREATOR.createFromParcel(data) : null, data.readInt());

			reply.writeNoException();
			return true;
		}

		private static final class BusRouteSearchCallbackProxy implements IRemoteBusRouteSearchCallback {
			private IBinder remote;

			BusRouteSearchCallbackProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void onBusRouteSearched(RemoteBusRouteResult busRouteResult, int errorCode) throws RemoteException {
				Parcel dataParcel = Parcel.obtain();
				Parcel replyParcel = Parcel.obtain();
				try {
					dataParcel.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback");
					if (busRouteResult != null) {
						dataParcel.writeInt(1);
						busRouteResult.writeToParcel(dataParcel, 0);
					} else {
						dataParcel.writeInt(0);
					}

					dataParcel.writeInt(errorCode);
					remote.transact(1, dataParcel, replyParcel, 0);
					// Rethrows on this side any exception that the remote onTransact recorded in
					// the reply.
					replyParcel.readException();
				} finally {
					replyParcel.recycle();
					dataParcel.recycle();
				}
			}
		}
	}
}
