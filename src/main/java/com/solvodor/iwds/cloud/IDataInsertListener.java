/*
 * Declares a one-way Binder callback that reports the outcome of an insert, either as a bare
 * success signal or as an error code with a message. Stub.asInterface turns an IBinder into a
 * usable listener. That is the Stub itself for a local binder, or a DataInsertListenerProxy for a
 * remote one. Each proxy method fills a fresh Parcel with the interface token and any arguments,
 * then sends it with FLAG_ONEWAY. Stub.onTransact verifies the token, reads the arguments in the
 * order they were written and dispatches to the implementation.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDataInsertListener extends IInterface {
    public abstract void onSuccess()
            throws RemoteException;

    public abstract void onFailure(int errorCode, String errorInfo)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
                                                    IDataInsertListener {
        /**
         * These codes are shared by the proxy when sending and by onTransact when dispatching;
         * both sides must use the same values.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Attaching the descriptor is what lets asInterface return this object directly to
            // same-process callers.
            attachInterface(this, "com.solvodor.iwds.cloud.IDataInsertListener");
        }

        public static IDataInsertListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.cloud.IDataInsertListener");
            // A local binder yields this Stub, so no Parcel is built and the call is an ordinary
            // method call.
            if ((iin != null) && (iin instanceof IDataInsertListener)) {
                return (IDataInsertListener) iin;
            }
            return new IDataInsertListener.Stub.DataInsertListenerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.solvodor.iwds.cloud.IDataInsertListener");
                    return true;
                }
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataInsertListener");
                    // onSuccess carries no arguments, so only the token check precedes it.
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataInsertListener");
                    // The error code is read before the message because the proxy writes them in
                    // that order.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onFailure(_arg0, _arg1);
                    return true;
            }
            // Codes other than the ones above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class DataInsertListenerProxy implements
                                                          IDataInsertListener {
            private IBinder remote;

            DataInsertListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataInsertListener");
                    // The call is one-way, so this returns at once and a failure inside the
                    // receiver is not reported here.
                    this.remote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFailure(int errorCode, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataInsertListener");
                    // The message may be null; writeString and readString carry null through.
                    _data.writeInt(errorCode);
                    _data.writeString(errorInfo);
                    this.remote.transact(Stub.TRANSACTION_onFailure, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Releasing the Parcel in finally keeps it from leaking when transact throws
                    // RemoteException.
                    _data.recycle();
                }
            }
        }
    }
}
