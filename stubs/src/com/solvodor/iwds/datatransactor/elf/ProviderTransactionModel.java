/*
 * Stand-in for the watch SDK's typed transaction models: a channel to the stand-in watch that
 * sends objects of one kind, hears the watch's requests, and reports through a six-method callback.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

public class ProviderTransactionModel<T> {

    private final DataTransactor mTransactor;
    private final ProviderTransactionModelCallback<? super T> mCallback;

    public ProviderTransactionModel(Context context, ProviderTransactionModelCallback<? super T> callback, String uuid) {
        mCallback = callback;
        mTransactor = new DataTransactor(context, new Forwarder(), uuid);
    }

    public void start() {
        mTransactor.start();
    }

    public void stop() {
        mTransactor.stop();
    }

    public boolean isStarted() {
        return mTransactor.isStarted();
    }

    public void send(T object) {
        mTransactor.send(object);
    }

    /** Tells the watch its request can't be answered. */
    public void notifyRequestFailed() {
        mTransactor.send(new RequestFailed());
    }

    /** What the watch receives from notifyRequestFailed(). */
    public static class RequestFailed implements java.io.Serializable {
    }

    public interface ProviderTransactionModelCallback<T> {
        void onRequest();

        void onRequestFailed();

        void onObjectArrived(T object);

        void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected);

        void onChannelAvailable(boolean isAvailable);

        void onSendResult(DataTransactor.DataTransactResult result);
    }

    private final class Forwarder implements DataTransactor.DataTransactorCallback,
            DataTransactor.RequestCallback {

        @Override
        public void onRequest() {
            mCallback.onRequest();
        }

        @Override
        public void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {
            mCallback.onLinkConnected(descriptor, isConnected);
        }

        @Override
        public void onChannelAvailable(boolean isAvailable) {
            mCallback.onChannelAvailable(isAvailable);
        }

        @Override
        public void onSendResult(DataTransactor.DataTransactResult result) {
            mCallback.onSendResult(result);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDataArrived(Object object) {
            if (object instanceof RequestFailed) {
                mCallback.onRequestFailed();
            } else {
                mCallback.onObjectArrived((T) object);
            }
        }

        @Override
        public void onSendFileProgress(int progress) {
        }

        @Override
        public void onRecvFileProgress(int progress) {
        }
    }
}
