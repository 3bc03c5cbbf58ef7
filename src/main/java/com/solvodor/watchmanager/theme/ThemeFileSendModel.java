/*
 * Holds one process-wide ServiceClient, FileTransactionModel and DataTransactor, created together
 * on the first initSerivceAndModel call. Each one gets a fixed callback that only forwards events
 * to a replaceable static listener field. A screen can therefore receive transfer and connection
 * events by assigning that field, without creating the transport again. initSerivceAndModel must
 * run before the static transport fields are used, because they stay null until then.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.common.api.ConnectFailedReason;
import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.watchmanager.util.SimpleFileTransactionModelCallbackImpl;

public class ThemeFileSendModel {
    
    /**
     * Receives DataTransactor events while it is set; when it is null, those events are dropped.
     */
    public static DataTransactor.DataTransactorCallback instanceDataListener;
    
    /**
     * Receives FileTransactionModel events; when it is null, those events are dropped.
     */
    public static SimpleFileTransactionModelCallbackImpl instanceModelListener;
    
    /**
     * The connection callbacks forward to this without a null check, so it must be set before the
     * ServiceClient reports any connection event.
     */
    public static ServiceClient.ConnectionCallbacks instanceServiceListener;
    
    public static DataTransactor mTransactor;
    public static FileTransactionModel mFileTransactionModel;
    public static ServiceClient mServiceClient;
    
    public static void initSerivceAndModel(Context context) {
        // Double-checked on mFileTransactionModel. All three objects are created inside the same
        // locked block, so after the first call they exist together, and the context passed on
        // later calls is ignored.
        if ( mFileTransactionModel == null ) {
            synchronized (ThemeFileSendModel.class) {
                if ( mFileTransactionModel == null ) {
                    // The forwarding callback is created here, so a later swap of
                    // instanceServiceListener takes effect without reconnecting.
                    mServiceClient = new ServiceClient(context, "service_connection", getServiceCallback());
                    
                    // Each of the four overrides forwards to instanceModelListener as it stands at
                    // the time of the event, not at creation.
                    mFileTransactionModel = new FileTransactionModel(context, new SimpleFileTransactionModelCallbackImpl() {
                        @Override
                        public void onSendFileProgress(int progress) {
                            if(ThemeFileSendModel.instanceModelListener != null)
                                ThemeFileSendModel.instanceModelListener.onSendFileProgress(progress);
                        }

                        @Override
                        public void onLinkConnected(DeviceDescriptor device, boolean isConnected) {
                            if(ThemeFileSendModel.instanceModelListener != null)
                                ThemeFileSendModel.instanceModelListener.onLinkConnected(device, isConnected);
                        }

                        @Override
                        public void onChannelAvailable(boolean isChannelAvailable) {
                            if(ThemeFileSendModel.instanceModelListener != null)
                                ThemeFileSendModel.instanceModelListener.onChannelAvailable(isChannelAvailable);
                        }

                        @Override
                        public void onSendResult(DataTransactor.DataTransactResult result) {
                            if(ThemeFileSendModel.instanceModelListener != null)
                                ThemeFileSendModel.instanceModelListener.onSendResult(result);
                        }
                    }, "a1dc19e2-17a4-0797-9362-68a0dd4bfb68");
                    
                    // Forwards all six DataTransactor callbacks to instanceDataListener, checking
                    // for null each time.
                    mTransactor = new DataTransactor(context, new DataTransactor.DataTransactorCallback() {
                        @Override
                        public void onSendFileProgress(int progress) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onSendFileProgress(progress);
                        }

                        @Override
                        public void onSendResult(DataTransactor.DataTransactResult result) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onSendResult(result);
                        }

                        @Override
                        public void onRecvFileProgress(int progress) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onRecvFileProgress(progress);
                        }

                        @Override
                        public void onLinkConnected(DeviceDescriptor device, boolean isConnected) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onLinkConnected(device, isConnected);
                        }

                        @Override
                        public void onDataArrived(Object result) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onDataArrived(result);
                        }

                        @Override
                        public void onChannelAvailable(boolean isChannelAvailable) {
                            if(ThemeFileSendModel.instanceDataListener != null)
                                ThemeFileSendModel.instanceDataListener.onChannelAvailable(isChannelAvailable);
                        }
                    }, "635218be-c63a-11e4-af0f-000b2f579610");
                }
            }
        }
    }
    
    /**
     * Each call returns a new forwarding object that reads instanceServiceListener when an event
     * arrives.
     */
    public static ServiceClient.ConnectionCallbacks getServiceCallback() {
        return new ServiceClient.ConnectionCallbacks() {
            @Override
            public void onDisconnected(ServiceClient client, boolean isConnected) {
                ThemeFileSendModel.instanceServiceListener.onDisconnected(client, isConnected);
            }

            @Override
            public void onConnected(ServiceClient client) {
                ThemeFileSendModel.instanceServiceListener.onConnected(client);
            }
            
            @Override
            public void onConnectFailed(ServiceClient client, ConnectFailedReason failedReason) {  
                ThemeFileSendModel.instanceServiceListener.onConnectFailed(client, failedReason);
            }
        };
    }

}
