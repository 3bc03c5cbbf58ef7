/*
 * Shows the repository's downloading list in a ListView and keeps it current while the fragment is
 * started. onStart builds a new adapter, loads the list and registers a receiver for the service's
 * progress and status broadcasts; each broadcast reloads the whole list, and onStop unregisters
 * the receiver.
 */
package com.solvodor.watchmanager.market;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;

import java.util.List;

public class DownloadingFragment extends Fragment {
	protected static final String TAG = DownloadingFragment.class.getSimpleName();

	private ListView listView;
	private DownAdapter adapter;
	private List<DownAppListInfo> downloadingList;
	private ProgressReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_donwload_list, container, false);
		listView = (ListView) view.findViewById(R.id.downloadList);
		return view;
	}

	@Override
	public void onStart() {
		// A new adapter is built on every start, so refreshData fills an empty adapter the first
		// time after each start.
		adapter = new DownAdapter(getActivity(),R.layout.fragment_download_list_item);
		listView.setAdapter(adapter);
		refreshData();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadService.ACTION_PROGRESS);
		intentFilter.addAction(DownloadService.ACTION_STATUS_CHANGE);
		receiver = new ProgressReceiver();
		
		// Registered on the activity, so every onStart must pair with the onStop that unregisters
		// from the same activity.
		getActivity().registerReceiver(receiver, intentFilter);
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		getActivity().unregisterReceiver(receiver);
		
		super.onStop();
	}
	
	/**
	 * Needs onStart to have set adapter; replaces the adapter's contents with a fresh copy of the
	 * repository list.
	 */
	public void refreshData(){
		downloadingList = DownloadInfoRepository.getDownloadingList(getActivity());
		IwdsLog.v(TAG,  "download count: " + downloadingList.size());
		adapter.clear();
		adapter.addAll(downloadingList);
		adapter.notifyDataSetChanged();
	}
	
	private final class ProgressReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras are ignored; any progress or status broadcast reloads everything
			// from the repository.
			refreshData();
			IwdsLog.v(TAG,  "broadcast status or progress change: " + intent.getAction());
		}
	}
}
