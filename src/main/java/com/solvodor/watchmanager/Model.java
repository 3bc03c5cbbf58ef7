/*
 * Base class for data models that save through an Operator and report loaded data to listeners.
 * The constructor gets the Operator from the subclass's getOperator. Subclasses post
 * MSG_DATA_SUCCESS, with the list in obj, or MSG_DATA_FAILED to mPrivateHandler, using arg1 as the
 * request code. The handler passes each result on to every registered callback.
 */
package com.solvodor.watchmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solvodor.watchmanager.db.Operator;

import java.util.ArrayList;
import java.util.List;

public abstract class Model<T> {

    protected static final int MSG_DATA_FAILED = -1;
    protected static final int MSG_DATA_SUCCESS = 1;

    protected Operator<T> mOperator;
    protected List<Callback<T>> mCallbacks = new ArrayList<Callback<T>>();

    public Model(Context context) {
        // getOperator runs before subclass field initializers, so it must not rely on subclass
        // fields.
        mOperator = getOperator(context);
    }

    /**
     * synchronized makes saves through this model run one at a time across threads.
     */
    protected synchronized void writeToDatabase(T info) {
        mOperator.save(info);
    }

    /**
     * A callback that is already registered is not added again.
     */
    public void registCallback(Callback<T> callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unRegistCallback(Callback<T> callback) {
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    protected Handler mPrivateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DATA_SUCCESS:
                @SuppressWarnings("unchecked")
                List<T> infos = (List<T>) msg.obj;
                // Iterates over a copy so that a callback can unregister during dispatch without a
                // ConcurrentModificationException.
                for (Model.Callback<T> callback : new ArrayList<Model.Callback<T>>(mCallbacks)) {
                    callback.onLocalDataSuccess(infos, msg.arg1);
                }
                break;
            case MSG_DATA_FAILED:
                for (Model.Callback<T> callback : new ArrayList<Model.Callback<T>>(mCallbacks)) {
                    callback.onLocalDataFailed(msg.arg1);
                }
                break;
            }
        }
    };

    public abstract Operator<T> getOperator(Context context);

    public interface Callback<T> {

        void onLocalDataSuccess(List<T> infos, int requestCode);

        void onLocalDataFailed(int requestCode);
    }
};
