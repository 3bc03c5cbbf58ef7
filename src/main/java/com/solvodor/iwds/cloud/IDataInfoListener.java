/*
 * Defines a Binder callback that carries either a list of CloudDataValues or an error code with a
 * message between processes. A caller holding a raw IBinder goes through Stub.asInterface. It gets
 * back the implementing Stub when the binder lives in its own process, or a proxy wrapping the
 * binder otherwise. The proxy writes the interface token and the arguments into a Parcel and sends
 * them one-way. On the receiving side, Stub.onTransact checks the token, reads the arguments back
 * in the same order and calls the matching abstract method. Both sides must agree on codes 1 and 2
 * and on argument order.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface IDataInfoListener extends IInterface {
    public abstract void onSuccess(List<CloudDataValues> values) throws RemoteException;

    public abstract void onFailure(int errorCode, String errorInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IDataInfoListener {
        /**
         * onTransact matches these codes against what the proxy sends, so changing a value on one
         * side only routes calls to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process.
            attachInterface(this, "com.solvodor.iwds.cloud.IDataInfoListener");
        }

        public static IDataInfoListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.cloud.IDataInfoListener");
            // A local hit returns the implementation itself, so calls skip parceling entirely and
            // run directly on the caller's thread.
            if ((iin != null) && (iin instanceof IDataInfoListener)) {
                return (IDataInfoListener) iin;
            }
            return new IDataInfoListener.Stub.DataInfoListenerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The Binder interface-descriptor query gets answered with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.solvodor.iwds.cloud.IDataInfoListener");
                    return true;
                }
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataInfoListener");
                    // Reads the list in the typed-list format that writeTypedList produces in the
                    // proxy; a null list from the sender arrives as null.
                    List<CloudDataValues> _arg0 = data.createTypedArrayList(CloudDataValues.CREATOR);

                    // Nothing is written to reply, matching the one-way send in the proxy.
                    onSuccess(_arg0);
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.solvodor.iwds.cloud.IDataInfoListener");
                    int _arg0_code = data.readInt();
                    String _arg1 = data.readString();
                    onFailure(_arg0_code, _arg1);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class DataInfoListenerProxy implements
                                                        IDataInfoListener {
            private IBinder remote;

            DataInfoListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onSuccess(List<CloudDataValues> values) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataInfoListener");
                    _data.writeTypedList(values);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so
                    // exceptions thrown by the remote onSuccess never come back to this caller.
                    this.remote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public final void onFailure(int errorCode, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solvodor.iwds.cloud.IDataInfoListener");
                    // Writes must stay in the readInt-then-readString order that onTransact uses
                    // to decode them.
                    _data.writeInt(errorCode);
                    _data.writeString(errorInfo);
                    this.remote.transact(Stub.TRANSACTION_onFailure, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
