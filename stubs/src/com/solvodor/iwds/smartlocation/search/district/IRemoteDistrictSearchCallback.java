/*
 * Stand-in for the watch SDK's IRemoteDistrictSearchCallback: the Binder callback of a district search. The present
 * code only turns a binder into it and back; it declares no calls of its own.
 */
package com.solvodor.iwds.smartlocation.search.district;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteDistrictSearchCallback extends IInterface {

    public static abstract class Stub extends Binder implements IRemoteDistrictSearchCallback {
        private static final String DESCRIPTOR = "com.solvodor.iwds.smartlocation.search.district.IRemoteDistrictSearchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteDistrictSearchCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteDistrictSearchCallback) {
                return (IRemoteDistrictSearchCallback) iin;
            }
            return new IRemoteDistrictSearchCallback() {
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
