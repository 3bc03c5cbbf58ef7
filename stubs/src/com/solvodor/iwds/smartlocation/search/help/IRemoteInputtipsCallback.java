/*
 * Stand-in for the watch SDK's IRemoteInputtipsCallback: the Binder callback of a input tips. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.help;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteInputtipsCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemoteInputtipsCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.help.IRemoteInputtipsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteInputtipsCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteInputtipsCallback) {
                return (IRemoteInputtipsCallback) iin;
            }
            return new IRemoteInputtipsCallback() {
                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
