/*
 * Stand-in for the watch SDK's IRemoteRegeocodeSearchCallback: the Binder callback of a regeocode search. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.geocoder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteRegeocodeSearchCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemoteRegeocodeSearchCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.geocoder.IRemoteRegeocodeSearchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteRegeocodeSearchCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteRegeocodeSearchCallback) {
                return (IRemoteRegeocodeSearchCallback) iin;
            }
            return new IRemoteRegeocodeSearchCallback() {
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
