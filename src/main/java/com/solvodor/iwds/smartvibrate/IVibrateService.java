/*
 * A Binder interface with one call, Drv2605Vibrate, which takes an int array and returns an int.
 * The Proxy writes the descriptor token and the array, then makes a blocking transact. It reads
 * back the exception status, the int result and the array, in that order. The Stub's onTransact
 * writes them in the same order after checking the token, so the effects array works in both
 * directions. Both sides must keep this field order matched.
 */
package com.solvodor.iwds.smartvibrate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVibrateService extends IInterface {

	public static abstract class Stub extends Binder implements IVibrateService {

		private static final String DESCRIPTOR = "com.solvodor.iwds.smartvibrate.IVibrateService";
		/**
		 * The only call code; FIRST_CALL_TRANSACTION is the first code available for user-defined
		 * calls.
		 */
		private static final int TRANSACTION_Drv2605Vibrate = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IVibrateService asInterface(IBinder iBinder) {
			IVibrateService service = null;
			if (iBinder == null) {
				service = null;
			} else {
				IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
				if (iface != null && iface instanceof IVibrateService) {
					service = (IVibrateService) iface;
				} else {
					service = new Proxy(iBinder);
				}
			}
			return service;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {

			boolean result = true;
			switch (code) {
			case TRANSACTION_Drv2605Vibrate: {
				// Throws SecurityException if the caller's token does not match this descriptor.
				data.enforceInterface(DESCRIPTOR);
				int[] effects = data.createIntArray();
				int vibrateResult = Drv2605Vibrate(effects);
				reply.writeNoException();
				reply.writeInt(vibrateResult);
				// The possibly modified array is sent back with the same length, so the proxy's
				// readIntArray into the caller's array succeeds.
				reply.writeIntArray(effects);
				break;
			}
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			default:
				result = super.onTransact(code, data, reply, flag);
				break;
			}
			return result;
		}

		private static final class Proxy implements IVibrateService {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				this.mRemote = iBinder;
			}

			public final IBinder asBinder() {
				return this.mRemote;
			}

			public final int Drv2605Vibrate(int[] effects) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result = -1;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeIntArray(effects);
					// Flag 0 makes the call synchronous: it waits for the reply parcel to be
					// filled.
					this.mRemote.transact(TRANSACTION_Drv2605Vibrate, data, reply, 0);
					reply.readException();
					result = reply.readInt();
					// Overwrites the caller's array in place; readIntArray throws if the returned
					// length differs from effects.length.
					reply.readIntArray(effects);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}

	public abstract int Drv2605Vibrate(int[] effects) throws RemoteException;

}
