/*
 * Stand-in for the watch SDK's FileTransactionModel: a channel to the stand-in watch that carries
 * files (requestSendFile) as well as objects (through m_transactor).
 */
package com.solvodor.iwds.datatransactor;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileTransactionModel implements DataTransactor.DataTransactorCallback, DataTransactor.ConfirmCallback {

    protected DataTransactor m_transactor;
    private final FileTransactionModelCallback mCallback;

    public FileTransactionModel(Context context, FileTransactionModelCallback callback, String uuid) {
        mCallback = callback;
        m_transactor = new DataTransactor(context, this, uuid);
    }

    public void start() {
        m_transactor.start();
    }

    public void stop() {
        m_transactor.stop();
    }

    public void requestSendFile(String path) throws FileNotFoundException {
        m_transactor.requestSendFile(path);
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

    /** A File from the watch has arrived; a FileInfo is the watch asking to send one. */
    public void onDataArrived(Object object) {
        if (object instanceof File) {
            mCallback.onFileArrived((File) object);
        } else if (object instanceof FileInfo) {
            mCallback.onRequestSendFile((FileInfo) object);
        }
    }

    @Override
    public void onConfirmForReceiveFile() {
        mCallback.onConfirmForReceiveFile();
    }

    @Override
    public void onSendFileProgress(int progress) {
        mCallback.onSendFileProgress(progress);
    }

    @Override
    public void onRecvFileProgress(int progress) {
        mCallback.onRecvFileProgress(progress);
    }

    public interface FileTransactionModelCallback {
        void onLinkConnected(DeviceDescriptor descriptor, boolean connected);

        void onChannelAvailable(boolean available);

        void onSendResult(DataTransactor.DataTransactResult result);

        void onFileArrived(File file);

        void onConfirmForReceiveFile();

        void onCancelForReceiveFile();

        void onRequestSendFile(FileInfo info);

        void onSendFileProgress(int progress);

        void onRecvFileProgress(int progress);
    }
}
