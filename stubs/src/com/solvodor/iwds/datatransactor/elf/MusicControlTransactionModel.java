/*
 * Stand-in for the watch SDK's MusicControlTransactionModel: carries MusicControlInfo between the
 * phone and the stand-in watch (music keys from the watch, volume and play state to it).
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class MusicControlTransactionModel extends ProviderTransactionModel<MusicControlInfo> {

    public MusicControlTransactionModel(Context context, MusicControlTransactionModelCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface MusicControlTransactionModelCallback extends ProviderTransactionModelCallback<Object> {
    }
}
