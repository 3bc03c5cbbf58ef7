/*
 * Stand-in for the watch SDK's NotificationTransactionModel: sends NotificationInfo to the
 * stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class NotificationTransactionModel extends ProviderTransactionModel<NotificationInfo> {

    public NotificationTransactionModel(Context context, NotificationTransactionModelCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface NotificationTransactionModelCallback extends ProviderTransactionModelCallback<NotificationInfo> {
    }
}
