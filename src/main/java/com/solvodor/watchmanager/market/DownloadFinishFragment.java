/*
 * Lists download records whose status flag is "Y" or "I", and tapping one asks a remote-device
 * service to install the APK at its path. A horizontal dialog shows send progress; at exactly 100
 * it is replaced by an indeterminate installing dialog, and both are dismissed when the install
 * result arrives. A successful result marks the record "I". The service connection opens in
 * onCreateView, and its listeners keep remoteDeviceReady current and drive the dialogs; onDestroy
 * unregisters them. The list reloads from DownloadInfoRepository in onStart and on every
 * status-change broadcast, which is received only between onStart and onStop.
 */
package com.solvodor.watchmanager.market;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solvodor.iwds.common.api.ServiceClient;
import com.solvodor.iwds.remotedevice.RemoteDeviceServiceManager;
import com.solvodor.iwds.remotedevice.RemoteDeviceStatusListener;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.app.AppManagerFragment;
import com.solvodor.watchmanager.app.SimpleImplListener;

import java.util.List;

public class DownloadFinishFragment extends Fragment {
	
	/**
	 * The tag is taken from AppManagerFragment's class name, so this fragment's log lines appear
	 * under that tag.
	 */
	static final String TAG = AppManagerFragment.class.getSimpleName();
	
	private ServiceClient client;
	
	/**
	 * A new dialog is created on each install tap, and the service callbacks update and dismiss
	 * it.
	 */
	ProgressDialog sendProgressDialog;
	ProgressDialog instDialog;
	
	/**
	 * Stays false until the status listener reports readiness. checkRemoteDevice reads it before
	 * every install request.
	 */
	boolean remoteDeviceReady;
	private DownAdapter adapter;
	private ListView downFinishList;
	private List<DownAppListInfo> downFinishListData;
	RemoteDeviceServiceManager remoteDeviceManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_donwload_list, container, false);
        downFinishList = (ListView) view.findViewById(R.id.downloadList);
        adapter = new DownAdapter(getActivity(), R.layout.fragment_download_list_item);
        downFinishList.setAdapter(adapter);
        
        downFinishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				
				ListAdapter adapter = downFinishList.getAdapter();
				// The item at the tapped index is cast to DownAppListInfo, and its path is the APK
				// file sent for install.
				DownAppListInfo item = (DownAppListInfo) adapter.getItem(index);
				
				String apk = item.path;
				IwdsLog.d(TAG, "install app ---> apkPath: " + apk);
				
				// remoteDeviceManager is null until the service connects. Because of short-circuit
				// evaluation, no "check watch link" toast appears in that case, and the request is
				// skipped silently.
				if (remoteDeviceManager != null && checkRemoteDevice()) {
					remoteDeviceManager.requestInstallApp(apk, false);
					
					DownloadFinishFragment.this.sendProgressDialog = new ProgressDialog(getActivity());
					DownloadFinishFragment.this.sendProgressDialog.setMax(100);
					DownloadFinishFragment.this.sendProgressDialog
					    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					DownloadFinishFragment.this.sendProgressDialog.setTitle(getActivity().getString(R.string.sending_file));
					DownloadFinishFragment.this.sendProgressDialog.setCancelable(false);
					DownloadFinishFragment.this.sendProgressDialog.show();
					// Adding the negative of the current progress brings the bar back to 0 before
					// the first progress callback.
					DownloadFinishFragment.this.sendProgressDialog.incrementProgressBy(-DownloadFinishFragment.this.sendProgressDialog
							.getProgress());
					IwdsLog.d(TAG, "install app ---> call");
				}
			}
        });

        downFinishList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {

                // A long press only shows the row index, and returning true stops the event from
                // also counting as a click.
                Toast.makeText(getActivity(), "no: " + index, Toast.LENGTH_SHORT).show();
                return true;
            }

        });

		// Connects to the "service_remote_device" service. Only after onConnected does
		// remoteDeviceManager become non-null and the status, app and process listeners get
		// registered.
		client = new ServiceClient(
				getActivity().getApplicationContext(), "service_remote_device",
				new SimpleImplListener.SimpleConnectCallback() {

					@Override
					public final void onConnected(ServiceClient serviceclient) {
						remoteDeviceManager = (RemoteDeviceServiceManager) serviceclient.getServiceManagerContext();

						remoteDeviceManager
								.registerStatusListener(new RemoteDeviceStatusListener() {

									@Override
									public final void onRemoteDeviceReady(boolean isReady) {

										// Updated on every status callback, so a later disconnect
										// report turns installs off again.
										remoteDeviceReady = isReady;
										IwdsLog.d(DownloadFinishFragment.TAG, (new StringBuilder("download finish --> onRemoteDeviceReady: "))
												.append(isReady).toString());
									}
								});

						remoteDeviceManager
								.registerAppListener(new SimpleImplListener.SimpleAppCallback() {

									@Override
									public final void onDoneInstallApp(String pkgName, int resultCode) {

										IwdsLog.d(DownloadFinishFragment.TAG, (new StringBuilder("install app ---> packageName: "))
												.append(pkgName).append("  returnCode: ").append(resultCode).toString());
										// instDialog exists only after a progress callback reached 100; a reply without one has
										// none to dismiss.
										if (instDialog != null) {
											instDialog.dismiss();
										}
										// Only result code 1 counts as success; any other value
										// shows the failure toast and leaves the record's status
										// unchanged.
										if (1 == resultCode) {

											Toast
													.makeText(
															getActivity(),
															getActivity().getString(
																	R.string.install_success),
																	Toast.LENGTH_SHORT).show();

											// "I" is still accepted by getDownloadFinishList, so
											// the record stays in this list after installing.
											DownloadService.changeDownloadInfoStatus(getActivity(),
													pkgName, "I");

											IwdsLog.d(DownloadFinishFragment.TAG, getActivity()
													.getString(R.string.install_success));
										} else {

											Toast.makeText(getActivity(),
													getActivity().getString(R.string.install_fail),
													Toast.LENGTH_SHORT).show();

											IwdsLog.d(DownloadFinishFragment.TAG, getActivity()
													.getString(R.string.install_fail));
										}

										// After a progress callback of 100 this dialog is already
										// dismissed, so this second dismiss covers results that
										// arrive without reaching 100.
										sendProgressDialog.dismiss();
									}

									@Override
									public final void onSendFileProgressForInstall(String pkgName, int progress) {
										IwdsLog.d(DownloadFinishFragment.TAG,
												(new StringBuilder("onSendFileProgressForInstall  --> packageName: "))
														.append(pkgName).append("  progress: ").append(progress)
														.toString());
										// The dialog's max is 100, so progress is read as a
										// percentage.
										sendProgressDialog.setProgress(progress);
										// Only an exact 100 switches dialogs. For example, a
										// sequence 40, 99, 100 switches on the last call, while a
										// sequence that ends at 99 keeps the send dialog open
										// until the result arrives.
										if (100 == progress) {

											sendProgressDialog.dismiss();

											// ProgressDialog.show already displays the dialog,
											// with indeterminate set to true. The later show()
											// call acts on a dialog that is already showing.
											instDialog = ProgressDialog.show(getActivity(), null,
													getActivity().getString(R.string.installing), true);

											instDialog.setCancelable(false);
											instDialog.show();
										}
									}
								});

						remoteDeviceManager
								.registerProcessListener(new SimpleImplListener.SimpleProcessCallback());

						IwdsLog.d(DownloadFinishFragment.TAG, "client connected");
					}
				});
        client.connect();
        IwdsLog.d(TAG, "initRemoteDeviceDrive ");

		return view;
	}

	/**
	 * Returns the cached readiness flag and shows a toast when it is false, so callers need no
	 * message of their own.
	 */
	public boolean checkRemoteDevice() {
		if (!this.remoteDeviceReady) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.check_watch_link), Toast.LENGTH_SHORT).show();
		}
		return this.remoteDeviceReady;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Listeners are unregistered and the client disconnected only when the connection
		// completed. If onConnected never ran, nothing here is undone.
		if (this.remoteDeviceManager != null) {
			this.remoteDeviceManager.unregisterStatusListener();
			this.remoteDeviceManager.unregisterAppListener();
			this.remoteDeviceManager.unregisterProcessListener();
			this.client.disconnect();
		}
	}

	/**
	 * A fresh receiver is created in each onStart and unregistered in the matching onStop.
	 */
	private StatusReceiver receiver;
	
	@Override
	public void onStart() {
	
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wm.downloader.statusChange");
		receiver = new StatusReceiver();
		// The receiver is registered before refreshList, so a status change during the reload
		// still triggers another refresh.
		getActivity().registerReceiver(receiver, filter);
		
		refreshList();
	}
	
	private void refreshList() {
		// The repository returns the same static list object on every call, cleared and refilled
		// in place, so the adapter is cleared and refilled from it each time.
		this.downFinishListData = DownloadInfoRepository
	        .getDownloadFinishList(getActivity());
		this.adapter.clear();
	    this.adapter.addAll(this.downFinishListData);
	    
	    this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		// Pairs with the registration in onStart. Unregistering a receiver that was never
		// registered would throw.
		getActivity().unregisterReceiver(receiver);
		super.onStop();
	}	

	private final class StatusReceiver extends BroadcastReceiver {
        private StatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        	// The intent's contents are ignored. Any broadcast matching the filter reloads the
        	// whole list.
        	refreshList();
        }
    }
}
