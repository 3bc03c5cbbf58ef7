/*
 * Provides a one-way Binder callback that signals either completion of an operation or an error
 * code with descriptive text. A client passes the raw binder to Stub.asInterface. Within the same
 * process it gets the implementing Stub back; across processes it gets a
 * DataOperationListenerProxy. The proxy marshals each call into a Parcel headed by the interface
 * token and fires it without a reply. Stub.onTransact enforces that token, unmarshals the
 * arguments in the same order and invokes the subclass's onSuccess or onFailure.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDataOperationListener extends IInterface {
    public abstract void onSuccess() throws RemoteException;

    public abstract void onFailure(int errorCode, String errorInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IDataOperationListener {
        /**
         * Transaction codes must match between proxy and onTransact; a mismatch sends calls to the
         * wrong handler.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // The descriptor attached here is the key queryLocalInterface looks up in asInterface.
            attachInterface(this, "com.solvodor.iwds.cloud.IDataOperationListener");
        }

        public static IDataOperationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.cloud.IDataOperationListener");
            // Returning the local object avoids marshalling when caller and implementation share a
            // process.
            if ((iin != null) && (iin instanceof IDataOperationListener)) {
                return (IDataOperationListener) iin;
            }
            return new IDataOperationListener.Stub.DataOperationListenerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.solvodor.iwds.cloud.IDataOperationListener");
                    return true;
                }
                case TRANSACTION_onSuccess:
                    // enforceInterface throws if the Parcel does not start with this interface's
                    // token, so a wrongly routed call never reaches onSuccess.
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataOperationListener");
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataOperationListener");
                    // Arguments are read in the same order the proxy wrote them: the int code
                    // first, then the string.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onFailure(_arg0, _arg1);
                    return true;
            }
            // Unrecognised codes are passed to Binder's own handler.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class DataOperationListenerProxy implements
                                                             IDataOperationListener {
            private IBinder remote;

            DataOperationListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataOperationListener");
                    // No reply Parcel is passed because FLAG_ONEWAY means the caller does not wait
                    // for the receiver.
                    this.remote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFailure(int errorCode, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataOperationListener");
                    _data.writeInt(errorCode);
                    _data.writeString(errorInfo);
                    // As with onSuccess, this returns without waiting, and remote-side exceptions
                    // are not seen by the caller.
                    this.remote.transact(Stub.TRANSACTION_onFailure, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The finally block recycles the Parcel on every path out of the method.
                    _data.recycle();
                }
            }
        }
    }
}
