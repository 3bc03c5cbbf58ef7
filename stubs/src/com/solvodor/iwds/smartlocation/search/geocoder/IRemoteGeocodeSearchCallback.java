/*
 * Stand-in for the watch SDK's IRemoteGeocodeSearchCallback: the Binder callback of a geocode search. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.geocoder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteGeocodeSearchCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemoteGeocodeSearchCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.geocoder.IRemoteGeocodeSearchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteGeocodeSearchCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteGeocodeSearchCallback) {
                return (IRemoteGeocodeSearchCallback) iin;
            }
            return new IRemoteGeocodeSearchCallback() {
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
