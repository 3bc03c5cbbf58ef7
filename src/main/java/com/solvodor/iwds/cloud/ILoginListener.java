/*
 * Defines a one-way Binder callback for the result of a login attempt: success with no data, or
 * failure with an int error and a message. Stub.asInterface converts an IBinder into an
 * ILoginListener. It gives the local Stub when one is registered in this process, otherwise a
 * LoginListenerProxy around the binder. Proxy methods write the token and arguments into a Parcel
 * and transact one-way. Stub.onTransact checks the token and calls the implementation with the
 * decoded arguments. LoginListener in this package supplies such a Stub.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ILoginListener extends IInterface {
    public abstract void onSuccess() throws RemoteException;

    public abstract void onFailure(int error, String errorInfo)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            ILoginListener {
        /**
         * Both the proxy and onTransact rely on these values; they must stay identical on both
         * ends.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Binding this object to the descriptor is what makes the local shortcut in
            // asInterface possible.
            attachInterface(this, "com.solvodor.iwds.cloud.ILoginListener");
        }

        public static ILoginListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.cloud.ILoginListener");
            // For a same-process binder the implementation is returned directly, so no marshalling
            // happens.
            if ((iin != null) && (iin instanceof ILoginListener)) {
                return (ILoginListener) iin;
            }
            return new ILoginListener.Stub.LoginListenerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.solvodor.iwds.cloud.ILoginListener");
                    return true;
                }
                case TRANSACTION_onSuccess:
                    // A token mismatch makes enforceInterface throw before onSuccess runs.
                    data.enforceInterface("com.solvodor.iwds.cloud.ILoginListener");
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.solvodor.iwds.cloud.ILoginListener");
                    // Decoding follows the proxy's write order: error int, then message string.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onFailure(_arg0, _arg1);
                    return true;
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class LoginListenerProxy implements
                                                   ILoginListener {
            private IBinder remote;

            LoginListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.ILoginListener");
                    // One-way transact: the caller neither waits for nor learns of failures inside
                    // the receiver's onSuccess.
                    this.remote.transact(Stub.TRANSACTION_onSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFailure(int error, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.ILoginListener");
                    _data.writeInt(error);
                    _data.writeString(errorInfo);
                    // The error value and message are sent exactly as given, including a null
                    // message.
                    this.remote.transact(Stub.TRANSACTION_onFailure, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool whether or not transact
                    // succeeds.
                    _data.recycle();
                }
            }
        }
    }
}
