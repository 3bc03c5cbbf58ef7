/*
 * Defines a sensor service reached over Binder: listing sensors, finding a default sensor by type,
 * and registering or removing per-package listeners for sensor availability and for sensor events.
 * Clients call Stub.asInterface on the service's IBinder and get the local Stub or a Proxy. Each
 * Proxy method writes the interface token and its arguments, calls transact with its code,
 * rethrows any reported exception, then unpacks the result. The service extends Stub, whose
 * onTransact reads the same fields in the same order, calls the matching abstract method and
 * writes the no-exception header before any return value. Callbacks travel as strong binders and
 * arrive as IRemoteSensorCallback or IRemoteSensorEventCallback objects.
 */
package com.solvodor.iwds.smartsense;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteSensorService extends IInterface {
    public boolean registerRemoteSensorListener(String packageName,
            IRemoteSensorCallback callback) throws RemoteException;
    public void unregisterRemoteSensorListener(String packageName) throws RemoteException;
    public List<Sensor> getSensorList() throws RemoteException;
    public Sensor getDefaultSensor(int type) throws RemoteException;
    public boolean registerListener(String packageName,
            IRemoteSensorEventCallback callback, Sensor sensor, int samplingPeriodUs) throws RemoteException;
    public void unregisterListener(String packageName) throws RemoteException;

    public abstract static class Stub extends Binder implements
            IRemoteSensorService {
        private static final String DESCRIPTOR =
            "com.solvodor.iwds.smartsense.IRemoteSensorService";

        /**
         * Codes are chained from 1, so registerRemoteSensorListener is 1 and unregisterListener is
         * 6. Inserting a method mid-chain shifts every later code, so client and service must be
         * built from the same list.
         */
        static final int TRANSACTION_registerRemoteSensorListener = 1;
        static final int TRANSACTION_unregisterRemoteSensorListener =
            TRANSACTION_registerRemoteSensorListener + 1;
        static final int TRANSACTION_getSensorList =
            TRANSACTION_unregisterRemoteSensorListener + 1;
        static final int TRANSACTION_getDefaultSensor =
            TRANSACTION_getSensorList + 1;
        static final int TRANSACTION_registerListener =
            TRANSACTION_getDefaultSensor + 1;
        static final int TRANSACTION_unregisterListener =
            TRANSACTION_registerListener + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when obj was attached in this process
         * with DESCRIPTOR, and otherwise a new Proxy on each call.
         */
        public static IRemoteSensorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IRemoteSensorService)) {
                return (IRemoteSensorService) iface;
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
            // Answers a descriptor query with this interface's token, without calling
            // enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_registerRemoteSensorListener: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                // readStrongBinder yields the client's callback binder, and asInterface wraps it
                // so the service can call back; a null binder from a null callback gives a null
                // callback.
                IRemoteSensorCallback callback = IRemoteSensorCallback.Stub
                        .asInterface(data.readStrongBinder());
                boolean res = registerRemoteSensorListener(packageName, callback);
                reply.writeNoException();
                // Booleans travel as ints, 1 or 0, and Proxy treats any nonzero value as true.
                reply.writeInt(res ? 1 : 0);
                break;
            }

            case TRANSACTION_unregisterRemoteSensorListener: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                // Only packageName identifies what to remove; no callback is passed.
                unregisterRemoteSensorListener(packageName);
                reply.writeNoException();
                break;
            }

            case TRANSACTION_getSensorList: {
                data.enforceInterface(DESCRIPTOR);
                List<Sensor> sensors = getSensorList();
                reply.writeNoException();
                // Written after the no-exception header because Proxy calls readException before
                // createTypedArrayList.
                reply.writeTypedList(sensors);
                break;
            }

            case TRANSACTION_getDefaultSensor: {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                Sensor sensor = getDefaultSensor(type);
                reply.writeNoException();
                // A missing sensor is sent as a lone 0; otherwise the reply holds 1 and then the
                // sensor, and Proxy checks that flag before using Sensor.CREATOR.
                if (sensor == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value rather than
                    // an argument.
                    sensor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                break;
            }

            case TRANSACTION_registerListener: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                IRemoteSensorEventCallback callback =
                    IRemoteSensorEventCallback.Stub.asInterface(data.readStrongBinder());
                // Fields are read in the Proxy's write order: package name, callback binder,
                // sensor presence flag with optional sensor, then samplingPeriodUs.
                Sensor sensor = null;
                if (data.readInt() != 0) {
                    sensor = Sensor.CREATOR.createFromParcel(data);
                }

                int samplingPeriodUs = data.readInt();
                boolean res = registerListener(packageName, callback, sensor, samplingPeriodUs);
                reply.writeNoException();
                reply.writeInt(res ? 1 : 0);
                break;
            }

            case TRANSACTION_unregisterListener: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                unregisterListener(packageName);
                reply.writeNoException();
                break;
            }

            default:
                // Codes outside 1 to 6, other than INTERFACE_TRANSACTION, go to Binder's default
                // handler.
                result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class Proxy implements IRemoteSensorService {
            /**
             * Binder of the service; each method below sends one transaction through it with flags
             * 0, so it waits for the reply.
             */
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
            public boolean registerRemoteSensorListener(String packageName,
                    IRemoteSensorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback is sent as a null binder instead of failing here.
                    data.writeStrongBinder((callback != null) ?
                            callback.asBinder() : null);

                    mRemote.transact(TRANSACTION_registerRemoteSensorListener,
                            data, reply, 0);
                    // The exception header comes first in the reply, so a service-side error is
                    // rethrown before the result int is read.
                    reply.readException();

                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public void unregisterRemoteSensorListener(String packageName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                // Sends only the package name; the reply carries just the exception header, with
                // no result value.
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);

                    mRemote.transact(TRANSACTION_unregisterRemoteSensorListener,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<Sensor> getSensorList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Sensor> sensors = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSensorList, data, reply, 0);
                    reply.readException();
                    // Returns null if the service sent a null list, otherwise a new list of
                    // parceled Sensors.
                    sensors = reply.createTypedArrayList(Sensor.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return sensors;
            }

            @Override
            public Sensor getDefaultSensor(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Sensor sensor = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_getDefaultSensor, data, reply, 0);
                    reply.readException();
                    // A zero flag means the service had no sensor for this type, so null is
                    // returned.
                    if (reply.readInt() != 0) {
                        sensor = Sensor.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return sensor;
            }

            @Override
            public boolean registerListener(String packageName,
                    IRemoteSensorEventCallback callback, Sensor sensor,
                    int samplingPeriodUs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder((callback != null) ?
                            callback.asBinder() : null);
                    // The presence flag lets a null sensor reach the service as null; onTransact
                    // reads it right after the callback binder.
                    if (sensor != null) {
                        data.writeInt(1);
                        sensor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }


                    // Written last to match onTransact, which reads samplingPeriodUs after the
                    // optional sensor.
                    data.writeInt(samplingPeriodUs);

                    mRemote.transact(TRANSACTION_registerListener,
                            data, reply, 0);
                    reply.readException();

                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public void unregisterListener(String packageName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);

                    mRemote.transact(TRANSACTION_unregisterListener,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
