/*
 * Stand-in for the watch SDK's SmsTransactionModel: sends SmsInfo to the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class SmsTransactionModel extends ProviderTransactionModel<SmsInfo> {

    public SmsTransactionModel(Context context, SmsTransactionCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface SmsTransactionCallback extends ProviderTransactionModelCallback<SmsInfo> {
    }
}
