/*
 * Defines a Binder interface for location searches and a status listener: geocode and reverse
 * geocode, district, POI and POI detail, input tips, bus line and bus station, and bus, drive and
 * walk routes. A client turns an IBinder into an IRemoteSearchService with Stub.asInterface, which
 * gives either the in-process object or a Proxy. Each Proxy method writes its arguments into a
 * Parcel and calls transact with a fixed code. On the service side, Stub.onTransact reads the
 * arguments back in the same order and calls the matching abstract method. All methods return
 * void, so results do not come back through these calls; each request hands a callback binder to
 * the other side instead.
 */
package com.solvodor.iwds.smartlocation.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solvodor.iwds.smartlocation.search.busline.IRemoteBusLineSearchCallback;
import com.solvodor.iwds.smartlocation.search.busline.IRemoteBusStationSearchCallback;
import com.solvodor.iwds.smartlocation.search.busline.RemoteBusLineQuery;
import com.solvodor.iwds.smartlocation.search.busline.RemoteBusStationQuery;
import com.solvodor.iwds.smartlocation.search.district.IRemoteDistrictSearchCallback;
import com.solvodor.iwds.smartlocation.search.district.RemoteDistrictQuery;
import com.solvodor.iwds.smartlocation.search.geocoder.IRemoteGeocodeSearchCallback;
import com.solvodor.iwds.smartlocation.search.geocoder.IRemoteRegeocodeSearchCallback;
import com.solvodor.iwds.smartlocation.search.geocoder.RemoteGeocodeQuery;
import com.solvodor.iwds.smartlocation.search.geocoder.RemoteRegeocodeQuery;
import com.solvodor.iwds.smartlocation.search.help.IRemoteInputtipsCallback;
import com.solvodor.iwds.smartlocation.search.help.RemoteInputQuery;
import com.solvodor.iwds.smartlocation.search.poisearch.IRemotePoiDetailSearchCallback;
import com.solvodor.iwds.smartlocation.search.poisearch.IRemotePoiSearchCallback;
import com.solvodor.iwds.smartlocation.search.poisearch.RemotePoiQuery;
import com.solvodor.iwds.smartlocation.search.route.IRemoteBusRouteSearchCallback;
import com.solvodor.iwds.smartlocation.search.route.IRemoteDriveRouteSearchCallback;
import com.solvodor.iwds.smartlocation.search.route.IRemoteWalkRouteSearchCallback;
import com.solvodor.iwds.smartlocation.search.route.RemoteBusRouteQuery;
import com.solvodor.iwds.smartlocation.search.route.RemoteDriveRouteQuery;
import com.solvodor.iwds.smartlocation.search.route.RemoteWalkRouteQuery;

/**
 * Every method is declared to throw RemoteException because a Proxy call goes through transact,
 * which can fail when the other process is unreachable.
 */
public interface IRemoteSearchService extends IInterface {
	/**
	 * A service extends this class to receive calls. The class is itself a Binder, so the object
	 * returned by asBinder is what gets handed to clients, and incoming transactions land in
	 * onTransact.
	 */
	public static abstract class Stub extends Binder implements
			IRemoteSearchService {

		/**
		 * Registers this object under the interface descriptor, so queryLocalInterface with the
		 * same string returns it in-process. The descriptor must match the one Proxy writes and
		 * onTransact enforces.
		 */
		public Stub() {
			attachInterface(this, "com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
		}

		/**
		 * Returns null for a null binder, the local implementation when the binder lives in this
		 * process, and otherwise a new Proxy that forwards each call over Binder.
		 */
		public static IRemoteSearchService asInterface(IBinder obj) {
			if (obj == null)
				return (IRemoteSearchService) null;
			// A Stub created in this process answers with its local interface. A binder from
			// another process answers null, so the call falls through to a new Proxy.
			IInterface iInterface = obj
					.queryLocalInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
			if (iInterface != null
					&& (iInterface instanceof IRemoteSearchService))
				return (IRemoteSearchService) iInterface;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Dispatches one incoming transaction by its code. Each case checks the interface token,
		 * reads the arguments in exactly the order the matching Proxy method wrote them, and calls
		 * the implementation. It then writes a no-exception header so the caller's readException
		 * returns normally. Handled codes return true.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean r = true;
			switch (code) {
			// Answers the framework's descriptor query with the interface name, without reading a
			// token first.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				break;

			case TRANSACTION_registerRemoteStatusListener:
				// enforceInterface reads the token the Proxy wrote first and throws if it names a
				// different interface. This keeps a Parcel meant for another interface from being
				// parsed as this one.
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// Here the string comes before the callback binder, the reverse of every request
				// case below. The Proxy writes them in the same order, so changing only one side
				// would misread the Parcel. A null binder becomes a null callback.
				this.registerRemoteStatusListener(data.readString(),
						IRemoteStatusCallback.Stub.asInterface(data
								.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_unregisterRemoteStatusListener:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.unregisterRemoteStatusListener(data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_requestGeocodeSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// The int after the string is a presence flag. A 0 means the Proxy sent a null
				// query; any other value means a RemoteGeocodeQuery follows and is rebuilt through
				// its CREATOR. Java evaluates arguments left to right, so binder, string, flag and
				// query are consumed in write order.
				this.requestGeocodeSearch(IRemoteGeocodeSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteGeocodeQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestRegeocodeSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestRegeocodeSearch(IRemoteRegeocodeSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteRegeocodeQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestDistrictSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestDistrictSearch(IRemoteDistrictSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteDistrictQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestPoiSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// Same layout as the geocode case, with the optional parcelable being a
				// RemotePoiQuery.
				this.requestPoiSearch(IRemotePoiSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemotePoiQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestPoiDetailSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// This request carries no parcelable and so no presence flag; it takes two
				// strings, and the second is the POI id.
				this.requestPoiDetailSearch(
						IRemotePoiDetailSearchCallback.Stub.asInterface(data
								.readStrongBinder()), data.readString(),
						data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_requestInputtips:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestInputtips(IRemoteInputtipsCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteInputQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestBusLineSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// Same layout as the geocode case, with an optional RemoteBusLineQuery after the
				// flag.
				this.requestBusLineSearch(IRemoteBusLineSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteBusLineQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestBusStationSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestBusStationSearch(IRemoteBusStationSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteBusStationQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestBusRouteSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestBusRouteSearch(IRemoteBusRouteSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteBusRouteQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestDriveRouteSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				this.requestDriveRouteSearch(IRemoteDriveRouteSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteDriveRouteQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			case TRANSACTION_requestWalkRouteSearch:
				data.enforceInterface("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
				// Last request case; it reads the flag and an optional RemoteWalkRouteQuery like
				// the others.
				this.requestWalkRouteSearch(IRemoteWalkRouteSearchCallback.Stub
						.asInterface(data.readStrongBinder()), data
						.readString(),
						data.readInt() != 0 ? RemoteWalkRouteQuery.CREATOR
								.createFromParcel(data) : null);
				reply.writeNoException();
				break;
			// Codes not listed here, including unknown ones, go to Binder.onTransact, and its
			// result is returned unchanged.
			default:
				r = super.onTransact(code, data, reply, flags);
				break;
			}
			return r;
		}

		/**
		 * Used on the client side when the service is in another process. It holds only the remote
		 * binder and no other state, so every call builds fresh Parcels.
		 */
		private static final class Proxy implements IRemoteSearchService {

			/**
			 * The binder given to asInterface; every method transacts on it and asBinder returns
			 * it.
			 */
			private IBinder remote;

			Proxy(IBinder remoteBinder) {
				this.remote = remoteBinder;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void registerRemoteStatusListener(String func,
					IRemoteStatusCallback statusCallback)
					throws RemoteException {
				// Both Parcels are taken from the shared pool and recycled in the finally block,
				// so they are returned even when transact or readException throws.
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeString(func);
					// A null callback is sent as a null binder, which the Stub turns back into a
					// null IRemoteStatusCallback.
					var_data.writeStrongBinder(statusCallback != null ? statusCallback
							.asBinder() : (IBinder) null);
					// Flags 0 makes this a two-way call: the thread waits until the service side
					// has finished onTransact and filled the reply.
					this.remote.transact(TRANSACTION_registerRemoteStatusListener, var_data,
							var_reply, 0);
					// readException checks the reply header. It returns quietly after
					// writeNoException and rethrows an exception if the service side wrote one
					// instead.
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void unregisterRemoteStatusListener(String func)
					throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					// Only the string is sent to identify what to unregister; no callback binder
					// travels with it.
					var_data.writeString(func);
					this.remote.transact(TRANSACTION_unregisterRemoteStatusListener, var_data,
							var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestGeocodeSearch(
					IRemoteGeocodeSearchCallback callback, String func,
					RemoteGeocodeQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					// The write order here is token, callback binder, string, presence flag and
					// query. It must stay in step with the requestGeocodeSearch case in
					// onTransact.
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					// A non-null query is written as 1 followed by the query's own fields; a null
					// query is written as a single 0. For a null query the Parcel holds only the
					// token, a binder, the string and that 0.
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestGeocodeSearch, var_data, var_reply, 0);
					// Any exception recorded in the reply is rethrown here, before the finally
					// block recycles the Parcels.
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestRegeocodeSearch(
					IRemoteRegeocodeSearchCallback callback, String func,
					RemoteRegeocodeQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					// Same flag-then-fields encoding as the geocode request; the Stub reads the
					// flag to decide whether to call RemoteRegeocodeQuery.CREATOR.
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestRegeocodeSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestDistrictSearch(
					IRemoteDistrictSearchCallback callback, String func,
					RemoteDistrictQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestDistrictSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestPoiSearch(
					IRemotePoiSearchCallback callback, String func,
					RemotePoiQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestPoiSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestPoiDetailSearch(
					IRemotePoiDetailSearchCallback callback, String func,
					String poiId) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					// The POI id is written as a second string directly after the first. The Stub
					// reads the two strings in this order, so swapping them would pass each value
					// in the wrong parameter.
					var_data.writeString(poiId);
					this.remote.transact(TRANSACTION_requestPoiDetailSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestInputtips(
					IRemoteInputtipsCallback callback, String func,
					RemoteInputQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestInputtips, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestBusLineSearch(
					IRemoteBusLineSearchCallback callback, String func,
					RemoteBusLineQuery query) throws RemoteException {
				// Same sequence as requestGeocodeSearch, with a RemoteBusLineQuery as the optional
				// parcelable.
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestBusLineSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestBusStationSearch(
					IRemoteBusStationSearchCallback callback, String func,
					RemoteBusStationQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestBusStationSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestBusRouteSearch(
					IRemoteBusRouteSearchCallback callback, String func,
					RemoteBusRouteQuery query) throws RemoteException {
				// Bus route requests follow the shared layout; only the transaction code and the
				// query type differ.
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					this.remote.transact(TRANSACTION_requestBusRouteSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestDriveRouteSearch(
					IRemoteDriveRouteSearchCallback callback, String func,
					RemoteDriveRouteQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					// The drive route request uses its own code, so the Stub routes it to
					// requestDriveRouteSearch even though the Parcel layout matches the other
					// route requests.
					this.remote.transact(TRANSACTION_requestDriveRouteSearch, var_data, var_reply,0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

			@Override
			public final void requestWalkRouteSearch(
					IRemoteWalkRouteSearchCallback callback, String func,
					RemoteWalkRouteQuery query) throws RemoteException {
				Parcel var_data = Parcel.obtain();
				Parcel var_reply = Parcel.obtain();
				try {
					var_data.writeInterfaceToken("com.solvodor.iwds.smartlocation.search.IRemoteSearchService");
					var_data.writeStrongBinder(callback != null ? callback
							.asBinder() : (IBinder) null);
					var_data.writeString(func);
					if (query != null) {
						var_data.writeInt(1);
						query.writeToParcel(var_data, 0);
					} else {
						var_data.writeInt(0);
					}
					// This is the last request method; its code is the highest in the table below.
					this.remote.transact(TRANSACTION_requestWalkRouteSearch, var_data, var_reply, 0);
					var_reply.readException();
				} finally {
					var_reply.recycle();
					var_data.recycle();
				}
			}

		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and rise by one. Proxy and onTransact both use
		 * these constants, so a peer built with a different numbering would reach the wrong case
		 * or fall into the default.
		 */
		static final int TRANSACTION_registerRemoteStatusListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterRemoteStatusListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * Offsets 2 through 12 are the search requests, one per method, in the same order the
		 * interface declares them.
		 */
		static final int TRANSACTION_requestGeocodeSearch = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_requestRegeocodeSearch = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_requestDistrictSearch = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_requestPoiSearch = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_requestPoiDetailSearch = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_requestInputtips = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_requestBusLineSearch = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_requestBusStationSearch = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_requestBusRouteSearch = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_requestDriveRouteSearch = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_requestWalkRouteSearch = (IBinder.FIRST_CALL_TRANSACTION + 12);

	}

	/* ======================== Iwds.geocodeSearch ======================== */
	public void registerRemoteStatusListener(String aliveMac,
			IRemoteStatusCallback callback) throws RemoteException;

	/**
	 * Sends only the string and pairs with registerRemoteStatusListener, which sends a string
	 * together with the callback.
	 */
	public void unregisterRemoteStatusListener(String aliveMac)
			throws RemoteException;

	/**
	 * A null geoCallback crosses as a null binder. A null query is sent as a 0 flag and reaches
	 * the implementation as null.
	 */
	public void requestGeocodeSearch(IRemoteGeocodeSearchCallback geoCallback,
			String aliveMac, RemoteGeocodeQuery query) throws RemoteException;

	/**
	 * Same shape as requestGeocodeSearch, taking a RemoteRegeocodeQuery; a null callback or query
	 * arrives as null.
	 */
	public void requestRegeocodeSearch(
			IRemoteRegeocodeSearchCallback rgeoCallback, String aliveMac,
			RemoteRegeocodeQuery rQuery) throws RemoteException;

	/* =========================== Iwds.district ============================ */
	public void requestDistrictSearch(
			IRemoteDistrictSearchCallback districtCallback, String aliveMac,
			RemoteDistrictQuery districtQuery) throws RemoteException;

	/* ========================= Iwds.poisearch ============================= */
	public void requestPoiSearch(IRemotePoiSearchCallback poiSearchCallback,
			String aliveMac, RemotePoiQuery poiQuery) throws RemoteException;

	/**
	 * The only request whose third argument is a plain string instead of a parcelable query.
	 */
	public void requestPoiDetailSearch(
			IRemotePoiDetailSearchCallback poiDetailCallback, String aliveMac,
			String poiId) throws RemoteException;

	/**
	 * A null inputQuery is sent as a 0 flag and arrives as null on the Stub side.
	 */
	public void requestInputtips(IRemoteInputtipsCallback inputCallback,
			String aliveMac, RemoteInputQuery inputQuery)
			throws RemoteException;

	/* ========================= Iwds.busline ============================= */
	public void requestBusLineSearch(IRemoteBusLineSearchCallback buslineCallback,
			String aliveMac, RemoteBusLineQuery buslineQuery) throws RemoteException;

	/**
	 * A null busstationQuery is sent as a 0 flag and arrives as null on the Stub side.
	 */
	public void requestBusStationSearch(IRemoteBusStationSearchCallback busstationCallback,
			String aliveMac, RemoteBusStationQuery busstationQuery) throws RemoteException;

	/* ========================= Iwds.route ============================= */
	public void requestBusRouteSearch(IRemoteBusRouteSearchCallback busrouteCallback,
			String aliveMac, RemoteBusRouteQuery busrouteQuery) throws RemoteException;
	
	/**
	 * A null driverouteQuery is sent as a 0 flag and arrives as null on the Stub side.
	 */
	public void requestDriveRouteSearch(IRemoteDriveRouteSearchCallback driverouteCallback,
			String aliveMac, RemoteDriveRouteQuery driverouteQuery) throws RemoteException;
	
	/**
	 * A null walkrouteQuery is sent as a 0 flag and arrives as null on the Stub side.
	 */
	public void requestWalkRouteSearch(IRemoteWalkRouteSearchCallback walkrouteCallback,
			String aliveMac, RemoteWalkRouteQuery walkrouteQuery) throws RemoteException;
}
