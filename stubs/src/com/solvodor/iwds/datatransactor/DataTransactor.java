/*
 * Stand-in for the watch SDK's DataTransactor: one channel (a UUID) to the stand-in watch.
 * Callbacks are posted on the main looper, as the SDK's are.
 */
package com.solvodor.iwds.datatransactor;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.StandInWatch;

import java.io.File;
import java.io.FileNotFoundException;

public class DataTransactor {

    /** Result code of a send made while the channel is unavailable. */
    public static final int RESULT_UNAVAILABLE = 1;

    private final DataTransactorCallback mCallback;
    private final String mUuid;
    private boolean mStarted;

    public DataTransactor(Context context, DataTransactorCallback callback, String uuid) {
        mCallback = callback;
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public void start() {
        mStarted = true;
        StandInWatch.get().open(this);
    }

    public void stop() {
        mStarted = false;
        StandInWatch.get().close(this);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void send(final Object object) {
        final boolean kept = mStarted && StandInWatch.get().receive(mUuid, object);
        StandInWatch.get().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSendResult(new DataTransactResult(kept ? 0 : RESULT_UNAVAILABLE, object));
            }
        });
    }

    public void requestSendFile(String path) throws FileNotFoundException {
        final File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        final boolean kept = mStarted && StandInWatch.get().receive(mUuid, file);
        StandInWatch.get().post(new Runnable() {
            @Override
            public void run() {
                if (kept) {
                    if (mCallback instanceof ConfirmCallback) {
                        ((ConfirmCallback) mCallback).onConfirmForReceiveFile();
                    }
                    mCallback.onSendFileProgress(100);
                }
                mCallback.onSendResult(new DataTransactResult(kept ? 0 : RESULT_UNAVAILABLE, file));
            }
        });
    }

    /** From the watch: the link went up or down. */
    public void linkChanged(final DeviceDescriptor descriptor, final boolean up) {
        StandInWatch.get().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onLinkConnected(descriptor, up);
                mCallback.onChannelAvailable(up);
            }
        });
    }

    /** From the watch: an object for the phone. */
    public void arrive(final Object object) {
        StandInWatch.get().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDataArrived(object);
            }
        });
    }

    /** From the watch: a request for the phone's data, heard by callbacks that take requests. */
    public void request() {
        if (mCallback instanceof RequestCallback) {
            StandInWatch.get().post(new Runnable() {
                @Override
                public void run() {
                    ((RequestCallback) mCallback).onRequest();
                }
            });
        }
    }

    public interface RequestCallback {
        void onRequest();
    }

    /** Hears the watch agree to take a file. */
    public interface ConfirmCallback {
        void onConfirmForReceiveFile();
    }

    public interface DataTransactorCallback {
        void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected);

        void onChannelAvailable(boolean isAvailable);

        void onSendResult(DataTransactResult result);

        void onDataArrived(Object object);

        void onSendFileProgress(int progress);

        void onRecvFileProgress(int progress);
    }

    public static class DataTransactResult {
        private final int mResultCode;
        private final Object mObject;

        public DataTransactResult(int resultCode, Object object) {
            mResultCode = resultCode;
            mObject = object;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public Object getTransferedObject() {
            return mObject;
        }
    }
}
