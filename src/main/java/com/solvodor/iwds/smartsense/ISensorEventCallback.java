/*
 * Passes sensor events and accuracy changes across a Binder boundary to a listener. The listener
 * extends Stub and implements both methods. A caller wraps the listener's IBinder with
 * Stub.asInterface to get the local Stub or a Proxy that parcels each call and sends it with
 * transact. Sensor and SensorEvent arguments may be null and go over the wire behind an int flag.
 * The layout matches IRemoteSensorEventCallback, but the DESCRIPTOR differs, so enforceInterface
 * rejects a call made through the other interface's Proxy.
 */
package com.solvodor.iwds.smartsense;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISensorEventCallback extends IInterface {
    public void onSensorChanged(SensorEvent event) throws RemoteException;
    public void onAccuracyChanged(Sensor sensor,
            int accuracy) throws RemoteException;

    public abstract static class Stub extends Binder implements
            ISensorEventCallback {
        /**
         * Every Proxy call writes this first, and enforceInterface in onTransact checks it.
         */
        private static final String DESCRIPTOR =
            "com.solvodor.iwds.smartsense.ISensorEventCallback";

        static final int TRANSACTION_onSensorChanged = 1;
        static final int TRANSACTION_onAccuracyChanged = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISensorEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds this Stub only when obj was attached in this process under the same
            // DESCRIPTOR; otherwise calls go through a Proxy.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ISensorEventCallback)) {
                return (ISensorEventCallback) iface;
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
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_onSensorChanged:
                data.enforceInterface(DESCRIPTOR);
                SensorEvent event = null;
                // A zero flag stands for a null event, which is passed on as null.
                if (data.readInt() != 0) {
                    event = SensorEvent.CREATOR.createFromParcel(data);
                }
                onSensorChanged(event);
                reply.writeNoException();
                break;

            case TRANSACTION_onAccuracyChanged:
                data.enforceInterface(DESCRIPTOR);
                Sensor sensor = null;
                if (data.readInt() != 0) {
                    sensor = Sensor.CREATOR.createFromParcel(data);
                }

                // Accuracy follows the optional sensor; with a sensor present, data holds the
                // token, 1, the sensor fields, then accuracy.
                int accuracy = data.readInt();
                onAccuracyChanged(sensor, accuracy);
                reply.writeNoException();
                break;

            default:
                // Unknown codes go to Binder's default onTransact, and its result is returned.
                result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class Proxy implements ISensorEventCallback {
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
            public void onSensorChanged(SensorEvent event)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 plus the event's own parcel form, or 0 alone, as onTransact
                    // expects.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_onSensorChanged, data,
                            reply, 0);
                    // Rethrows an exception reported by the listener's side.
                    reply.readException();
                } finally {
                    // Returns both parcels to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (sensor != null) {
                        data.writeInt(1);
                        sensor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Accuracy goes last, after the flag and optional sensor, to match the read
                    // order in onTransact.
                    data.writeInt(accuracy);
                    mRemote.transact(TRANSACTION_onAccuracyChanged, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
