/*
 * Stand-in for the watch SDK's CalllogTransactionModel: sends CalllogInfo to the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class CalllogTransactionModel extends ProviderTransactionModel<CalllogInfo> {

    public CalllogTransactionModel(Context context, CalllogTransactionCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface CalllogTransactionCallback extends ProviderTransactionModelCallback<CalllogInfo> {
    }
}
