/*
 * Sends sensor readings and accuracy changes across a Binder boundary to a listener. A receiver
 * extends Stub and implements both methods; a sender calls Stub.asInterface on the listener's
 * IBinder and gets the local Stub or a Proxy that parcels each call. A nullable Sensor or
 * SensorEvent travels as an int flag: 1 followed by the object's parcel form, or 0 alone.
 * onTransact reads that flag before deciding whether to build the object. Each Proxy method must
 * write its fields in the order onTransact reads them.
 */
package com.solvodor.iwds.smartsense;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteSensorEventCallback extends IInterface {
    public void onSensorChanged(SensorEvent event) throws RemoteException;
    public void onAccuracyChanged(Sensor sensor,
            int accuracy) throws RemoteException;

    public abstract static class Stub extends Binder implements
            IRemoteSensorEventCallback {
        private static final String DESCRIPTOR =
            "com.solvodor.iwds.smartsense.IRemoteSensorEventCallback";

        /**
         * Proxy and onTransact share these codes; swapping or renumbering them on one side sends
         * calls to the wrong method.
         */
        static final int TRANSACTION_onSensorChanged = 1;
        static final int TRANSACTION_onAccuracyChanged = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteSensorEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IRemoteSensorEventCallback)) {
                return (IRemoteSensorEventCallback) iface;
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
                // A zero flag means the Proxy was given null, so onSensorChanged receives null
                // instead of a parsed event.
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
                // Read after the optional Sensor because Proxy writes accuracy last; a null sensor
                // with accuracy 3 arrives as the ints 0 then 3.
                int accuracy = data.readInt();
                onAccuracyChanged(sensor, accuracy);
                reply.writeNoException();
                break;

            default:
                result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class Proxy implements IRemoteSensorEventCallback {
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
                    // The presence flag mirrors the readInt check in onTransact, and
                    // event.writeToParcel writes the fields that SensorEvent.CREATOR reads back.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_onSensorChanged, data,
                            reply, 0);
                    // Rethrows any exception the listener's side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool whether or not transact succeeds.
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
                    // Uses the same presence-flag layout as onSensorChanged, so a null sensor is
                    // still a valid call.
                    if (sensor != null) {
                        data.writeInt(1);
                        sensor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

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
