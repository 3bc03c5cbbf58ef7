/*
 * Stand-in for the watch SDK's PhoneStateTransactionModel: passes PhoneState between the phone and
 * the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class PhoneStateTransactionModel extends ProviderTransactionModel<PhoneState> {

    public PhoneStateTransactionModel(Context context, PhoneStateCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface PhoneStateCallback extends ProviderTransactionModelCallback<PhoneState> {
    }
}
