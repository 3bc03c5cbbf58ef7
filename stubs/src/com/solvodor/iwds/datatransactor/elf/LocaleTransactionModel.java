/*
 * Stand-in for the watch SDK's LocaleTransactionModel: sends the phone's Locale to the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class LocaleTransactionModel extends ProviderTransactionModel<java.util.Locale> {

    public LocaleTransactionModel(Context context, LocaleTransactionModelCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface LocaleTransactionModelCallback extends ProviderTransactionModelCallback<Object> {
    }
}
