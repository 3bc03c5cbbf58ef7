/*
 * Stand-in for the watch SDK's WeatherTransactionModel: the weather channel to the stand-in watch.
 * The watch asks for the weather (onRequest); the phone answers with a WeatherInfoArray, or tells
 * it the request failed.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

public class WeatherTransactionModel extends ProviderTransactionModel<WeatherInfoArray> {

    public WeatherTransactionModel(Context context, WeatherInfoTransactionModelCallback callback, String uuid) {
        super(context, callback, uuid);
    }

    public interface WeatherInfoTransactionModelCallback extends ProviderTransactionModelCallback<WeatherInfoArray> {
    }
}
