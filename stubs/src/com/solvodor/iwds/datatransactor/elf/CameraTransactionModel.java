/*
 * Stand-in for the watch SDK's CameraTransactionModel: the remote-camera channel to the stand-in
 * watch. Frames go to the watch as CameraFrameInfo; the requests and answers either side makes
 * travel as a Request, and those from the watch reach the callback's matching method.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

import java.io.Serializable;

public class CameraTransactionModel extends ProviderTransactionModel<Object> {

    public static final int START_PREVIEW = 1;
    public static final int START_PREVIEW_FAILED = 2;
    public static final int STOP_PREVIEW = 3;
    public static final int STOP_PREVIEW_FAILED = 4;
    public static final int TAKE_PICTURE = 5;
    public static final int TAKE_PICTURE_FAILED = 6;
    public static final int TAKE_PICTURE_DONE = 7;

    public CameraTransactionModel(Context context, CameraTransactionModelCallback callback, String uuid) {
        super(context, new Dispatcher(callback), uuid);
    }

    public void requestStopPreview() {
        send(new Request(STOP_PREVIEW, null));
    }

    public void notifyRequestTakePictureFailed() {
        send(new Request(TAKE_PICTURE_FAILED, null));
    }

    public void notifyTakePictureDone(CameraFrameInfo picture) {
        send(new Request(TAKE_PICTURE_DONE, picture));
    }

    /** A request or an answer: what it is, with its size (START_PREVIEW) or picture (TAKE_PICTURE_DONE). */
    public static class Request implements Serializable {
        public final int what;
        public final Object data;

        public Request(int what, Object data) {
            this.what = what;
            this.data = data;
        }
    }

    public interface CameraTransactionModelCallback {
        void onRequestStartPreview(CameraPreviewSizeInfo previewSizeInfo);

        void onRequestStartPreviewFailed();

        void onRequestStopPreview();

        void onRequestStopPreviewFailed();

        void onRequestTakePicture();

        void onRequestTakePictureFailed();

        void onTakePictureDone(CameraFrameInfo picture);

        void onObjectArrived(CameraFrameInfo frame);

        void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected);

        void onChannelAvailable(boolean isAvailable);

        void onSendResult(DataTransactor.DataTransactResult result);
    }

    private static final class Dispatcher implements ProviderTransactionModelCallback<Object> {
        private final CameraTransactionModelCallback mCallback;

        Dispatcher(CameraTransactionModelCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onObjectArrived(Object object) {
            if (object instanceof CameraFrameInfo) {
                mCallback.onObjectArrived((CameraFrameInfo) object);
                return;
            }
            if (!(object instanceof Request)) {
                return;
            }
            Request request = (Request) object;
            switch (request.what) {
            case START_PREVIEW:
                mCallback.onRequestStartPreview((CameraPreviewSizeInfo) request.data);
                break;
            case START_PREVIEW_FAILED:
                mCallback.onRequestStartPreviewFailed();
                break;
            case STOP_PREVIEW:
                mCallback.onRequestStopPreview();
                break;
            case STOP_PREVIEW_FAILED:
                mCallback.onRequestStopPreviewFailed();
                break;
            case TAKE_PICTURE:
                mCallback.onRequestTakePicture();
                break;
            case TAKE_PICTURE_FAILED:
                mCallback.onRequestTakePictureFailed();
                break;
            case TAKE_PICTURE_DONE:
                mCallback.onTakePictureDone((CameraFrameInfo) request.data);
                break;
            default:
                break;
            }
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onRequestFailed() {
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
    }
}
