/*
 * Stand-in for the watch SDK's SyncTimeTransactionModel: sends SyncTimeInfo to the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class SyncTimeTransactionModel extends ProviderTransactionModel<SyncTimeInfo> {

    public SyncTimeTransactionModel(Context context, SyncTimeTransactionModelCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface SyncTimeTransactionModelCallback extends ProviderTransactionModelCallback<Object> {
    }
}
