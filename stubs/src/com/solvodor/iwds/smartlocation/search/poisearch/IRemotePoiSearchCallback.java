/*
 * Stand-in for the watch SDK's IRemotePoiSearchCallback: the Binder callback of a POI search. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.poisearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemotePoiSearchCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemotePoiSearchCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.poisearch.IRemotePoiSearchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePoiSearchCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemotePoiSearchCallback) {
                return (IRemotePoiSearchCallback) iin;
            }
            return new IRemotePoiSearchCallback() {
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
