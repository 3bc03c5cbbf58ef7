/*
 * Stand-in for the watch SDK's IRemotePoiDetailSearchCallback: the Binder callback of a POI detail search. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.poisearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemotePoiDetailSearchCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemotePoiDetailSearchCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.poisearch.IRemotePoiDetailSearchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePoiDetailSearchCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemotePoiDetailSearchCallback) {
                return (IRemotePoiDetailSearchCallback) iin;
            }
            return new IRemotePoiDetailSearchCallback() {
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
