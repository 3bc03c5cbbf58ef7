/*
 * Defines a Binder interface that has no calls of its own. Stub attaches itself under the
 * descriptor string so that lookups in the same process find it. It answers only the descriptor
 * query. asInterface hands callers either that local object or a Proxy that just holds the remote
 * binder.
 */
package com.solvodor.iwds.smartspeech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteSpeechService extends IInterface {
	public static abstract class Stub extends Binder implements IRemoteSpeechService {
		private static final String DESCRIPTOR = "com.solvodor.iwds.smartspeech.IRemoteSpeechService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder whose local interface is this type is returned
		 * directly; any other binder is wrapped in a Proxy.
		 */
		public static IRemoteSpeechService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			} else {
				IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
				if (iface != null && iface instanceof IRemoteSpeechService) {
					return (IRemoteSpeechService) iface;
				} else {
					return new Proxy(iBinder);
				}
			}
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
			boolean result = true;
			switch (code) {
			// Only the descriptor query is handled here; every other code goes to Binder's default
			// handling.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			default:
				result = super.onTransact(code, data, reply, flag);
				break;
			}
			return result;
		}

		private static final class Proxy implements IRemoteSpeechService {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				this.mRemote = iBinder;
			}

			public final IBinder asBinder() {
				return this.mRemote;
			}

		}

	}

}
