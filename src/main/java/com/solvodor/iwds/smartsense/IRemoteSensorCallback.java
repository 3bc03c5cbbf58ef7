/*
 * Delivers a list of Sensor objects across a Binder boundary to a listener. The receiving side
 * extends Stub and implements onSensorAvailable. The sending side wraps the listener's IBinder
 * with Stub.asInterface, which returns the Stub itself when it lives in the same process and
 * otherwise a Proxy that parcels the list and calls transact. Proxy and onTransact must agree on
 * the transaction code, the DESCRIPTOR token and the order of fields.
 */
package com.solvodor.iwds.smartsense;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteSensorCallback extends IInterface {
    public void onSensorAvailable(List<Sensor> sensors) throws RemoteException;

    public abstract static class Stub extends Binder implements
            IRemoteSensorCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartsense.IRemoteSensorCallback";

        static final int TRANSACTION_onSensorAvailable = 1;

        public Stub() {
            // Lets queryLocalInterface in asInterface find this object, so same-process callers
            // skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteSensorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IRemoteSensorCallback)) {
                return (IRemoteSensorCallback) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;

            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                break;
            }

            case TRANSACTION_onSensorAvailable: {
                // Rejects the call unless data starts with the token that Proxy wrote through
                // writeInterfaceToken.
                data.enforceInterface(DESCRIPTOR);
                List<com.solvodor.iwds.smartsense.Sensor> sensors = data
                        .createTypedArrayList(Sensor.CREATOR);
                onSensorAvailable(sensors);
                reply.writeNoException();
                break;
            }

            default: {
                result = super.onTransact(code, data, reply, flags);
            }
            }

            return result;
        }

        private static class Proxy implements IRemoteSensorCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSensorAvailable(List<Sensor> sensors)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(sensors);

                    mRemote.transact(TRANSACTION_onSensorAvailable, data,
                            reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
