/*
 * Runs the phone-side screen for updating a watch's firmware, moving between four layouts: device
 * info, version list, new-version details and download/progress. In onAttach it registers itself
 * as the callback of the UpdateManager singleton, which handles the server sync and the package
 * download, and of the OtaModel singleton, which handles the watch link, the file transfer and the
 * recovery result. Clicks and callbacks mostly post integer-coded messages to handler. The handler
 * changes views and starts the next step: check, sync, show the new version, download or confirm
 * install, then send the "updates" command. Progress is saved through UpdateUtils as a state
 * number plus an UpdateInfo, so onActivityCreated can rebuild the screen for a step already under
 * way.
 */
package com.solvodor.watchmanager.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMKeyEventCallback;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.view.OtaVersionListView;

public class OtaFragment extends Fragment implements View.OnClickListener, WMKeyEventCallback, OtaModel.Callback,
		UpdateManager.managerCallback, OtaVersionListView.OnVersionCheckedListener {
	private String tag = OtaFragment.class.getSimpleName();
	/**
	 * Set in onAttach and cleared in onDestroy; the handler, the dialogs and the UpdateUtils calls
	 * all use it, so they only work between those two calls.
	 */
	private Context context = null;
	private OtaModel otaModel = null;
	private UpdateManager updateManager = null;

	private ViewGroup deviceInfoLayout;
	private ViewGroup versionInfoLayout;
	private ViewGroup downloadVersionLayout;
	private ViewGroup newVersionInfoLayout;
	private TextView modelText;
	private TextView displayIdText;
	private Button checkNowButton;
	private Button setUrlButton;
	private ProgressBar checkNetBar;
	private OtaVersionListView versionList;
	private Button selectedVersionButton;
	private ProgressBar updateProgressBar;
	private TextView percentText;
	private TextView recoveryTipsText;
	private Button updateNowButton;
	private Button updateLaterButton;

	private TextView curVersionText;
	private TextView latestVersionText;
	private TextView new_descriptorText;
	private TextView updateLastTimeText;
	private TextView updateZipSizeText;
	/**
	 * The package that will be downloaded or installed, set by message 9 or OnVersionChanged;
	 * onClick reads its md5, so it must be non-null before either update button is pressed.
	 */
	private UpdateInfo updateInfo = null;
	/**
	 * Read from storage in onActivityCreated; message 9 shows it in preference to the manager's
	 * latest entry.
	 */
	private UpdateInfo savedUpdateInfo = null;
	private String model = null;
	private String displayId = null;
	/**
	 * Kept so onChannelAvailable(false) can dismiss an open install prompt.
	 */
	private AlertDialog updateDialog = null;

	private String updateZipPath = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getAbsolutePath() + "/update.zip";

	/**
	 * A no-argument Handler is bound to the Looper of the thread that constructs the fragment, so
	 * every case runs there and may touch views. Codes: 2 sync, 5 download, 8 download failure, 9
	 * show new version, 20 install prompt, 43 accept install, 44 decline.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Locks the check button while the sync runs; syncFinished unlocks it and hides
				// the bar.
				checkNowButton.setEnabled(false);
				checkNowButton.setText(R.string.checking);
				checkNetBar.setVisibility(View.VISIBLE);
				updateManager.sync(null);
				break;
			case 5:
				deviceInfoLayout.setVisibility(View.GONE);
				versionInfoLayout.setVisibility(View.GONE);
				newVersionInfoLayout.setVisibility(View.GONE);
				downloadVersionLayout.setVisibility(View.VISIBLE);
				// The download screen is shown before the download starts, so progress callbacks
				// land on a visible bar.
				updateManager.downloadUpatezip(updateInfo, updateZipPath);
				break;
			case 8:
				// Writes update state 255 before showing the failure text.
				UpdateUtils.setUpdateState(context, 255);
				showState(RecoveryState.DOWNLOAD_FAILURE);
				break;
			case 9:
				// A saved package wins over the newest one from the last sync, so a resumed
				// session shows the same version it stored.
				if (savedUpdateInfo == null) {
					updateInfo = updateManager.getLatestUpdateInfo();
				} else {
					updateInfo = savedUpdateInfo;
				}
				IwdsLog.d(tag, "+++++MSG_DISPLAY_NEWVERSION: "
						+ updateInfo);
				// If neither source has an entry, the screen is left as it was.
				if (updateInfo != null) {
					UpdateUtils.setUpdateInfo(context, false, updateInfo);
					curVersionText.setText(updateInfo.version_from);
					latestVersionText.setText(updateInfo.version_to);
					// The size is stored as text and parsed with Long.valueOf, which throws
					// NumberFormatException on non-numeric input.
					String size = UpdateUtils.FormetFileSize(Long.valueOf(updateInfo.size));
					updateZipSizeText.setText(getString(R.string.filesize)
							+ size);
					// '|' acts as a line separator in the description, so "Fixes|New faces" shows
					// as two lines.
					new_descriptorText.setText(updateInfo.description.replace(
							"|", "\n"));
					deviceInfoLayout.setVisibility(View.GONE);
					versionInfoLayout.setVisibility(View.GONE);
					downloadVersionLayout.setVisibility(View.GONE);
					updateNowButton.setEnabled(true);
					updateLaterButton.setEnabled(true);
					newVersionInfoLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 20:
				// arg1 is 1 only from onClick when a matching package is already downloaded, which
				// picks install_exist_tips; OnSendfileFinished and a restored state 4 send 0,
				// which picks install_tips. Both dialogs are non-cancelable, so the only way out
				// is yes (43) or no (44).
				if (msg.arg1 == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(R.string.tips)
							.setMessage(getString(R.string.install_exist_tips))
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface dialog,
												int which) {
											handler.obtainMessage(43)
													.sendToTarget();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface dialog,
												int which) {
											handler.obtainMessage(44)
													.sendToTarget();
										}
									});
					updateDialog = builder.create();
					updateDialog.setCancelable(false);
					updateDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(R.string.tips)
							.setMessage(getString(R.string.install_tips))
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface dialog,
												int which) {
											handler.obtainMessage(43)
													.sendToTarget();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface dialog,
												int which) {
											handler.obtainMessage(44)
													.sendToTarget();
										}
									});
					updateDialog = builder.create();
					updateDialog.setCancelable(false);
					updateDialog.show();
				}
				break;
			case 43:
				// State 5 is written before the command goes to the watch; onChannelAvailable
				// relies on it to skip the failure screen.
				UpdateUtils.setUpdateState(context, 5);
			    otaModel.sendCmd2watch("updates");
				break;
			case 44:
				// Declining clears the saved package and writes 255, so a later onActivityCreated
				// has no saved step to restore.
				UpdateUtils.setUpdateState(context, 255);
				UpdateUtils.setUpdateInfo(context, false, null);
				showState(RecoveryState.CANCEL);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private enum RecoveryState {
		SUCCESS, UPDATE_FAILURE, DOWNLOAD_FAILURE, CANCEL, PROMPT
	};

	/**
	 * Every result uses the download layout with the progress bar and percent text hidden, and
	 * only the tips text changes.
	 */
	private void showState(RecoveryState recoveryState) {
		deviceInfoLayout.setVisibility(View.GONE);
		versionInfoLayout.setVisibility(View.GONE);
		newVersionInfoLayout.setVisibility(View.GONE);
		downloadVersionLayout.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.GONE);
		updateProgressBar.setVisibility(View.GONE);
		recoveryTipsText.setVisibility(View.VISIBLE);
		switch (recoveryState) {
		case SUCCESS:
			recoveryTipsText.setText(R.string.recovery_success);
			break;
		case DOWNLOAD_FAILURE:
			recoveryTipsText.setText(R.string.download_failure);
			break;
		case UPDATE_FAILURE:
			recoveryTipsText.setText(R.string.recovery_failure);
			break;
		case CANCEL:
			recoveryTipsText.setText(R.string.recovery_cancel);
			break;
		case PROMPT:
			recoveryTipsText.setText(R.string.recovery_tips);
			break;
		}
	}

	/**
	 * The update-now and selected-version buttons share one path; both act on updateInfo.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_now:
		case R.id.btn_ver_selected:
			// Without the watch link there is nowhere to install, so it only shows a toast.
			if (otaModel.IsOtaLinkConnect() == false) {
				Toast.makeText(v.getContext(), R.string.Channel_unAvailable,
						Toast.LENGTH_SHORT).show();
				break;
			}

			// the package already downloaded matches the selected version
			if (UpdateUtils.getUpdatezipMD5(context).equals(updateInfo.md5)
					&& UpdateUtils.getUpdatezipExist(context).equals("true")) {
				// The existing package is reused: the stored MD5 must equal updateInfo.md5, and
				// the stored exist flag must be the string "true".
				handler.obtainMessage(20, 1, 0).sendToTarget();
			} else {
				// A download is needed, so an active and connected network is required; a null
				// ConnectivityManager or null network info counts as offline.
				ConnectivityManager connectivity = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetConnect = false;
				if (connectivity != null
						&& connectivity.getActiveNetworkInfo() != null
						&& connectivity.getActiveNetworkInfo().isConnected()) {
					isNetConnect = true;
				}

				if (!isNetConnect) {
					Toast.makeText(v.getContext(), R.string.update_no_net,
							Toast.LENGTH_SHORT).show();
					break;
				}
				handler.obtainMessage(5)
						.sendToTarget();
			}
			break;

		// Clears the saved package, writes state 255, then leaves the screen through the
		// activity's back handling.
		case R.id.btn_update_later:
			UpdateUtils.setUpdateInfo(context, false, null);
			UpdateUtils.setUpdateState(context, 255);
			getActivity().onBackPressed();
			break;
		case R.id.btn_check_now:
			String url = UpdateUtils.getStringFromSP(getActivity(),
					"update_url");
			IwdsLog.d(tag, "=========Url:" + url);
			// Without a saved server URL the user is sent to enter one instead of syncing.
			if (url.equals("")) {
				startActivity(new Intent(context, SetUrlActivity.class));
			} else {
				handler.obtainMessage(2)
						.sendToTarget();
			}
			break;
		case R.id.btn_seturl:
			startActivity(new Intent(context, SetUrlActivity.class));
			break;
		}
	}

	public View getView() {
		return super.getView();
	}

	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		savedUpdateInfo = UpdateUtils.getUpdateInfo(context);
		int savedUpdateState = UpdateUtils.getUpdateState(context);
		long updateTime = UpdateUtils.getUpdateLasttime(context);
		// A stored time of 0 shows the notupdate text instead of a formatted date.
		if (updateTime != 0)
			updateLastTimeText.setText(Utils.TimetoString(updateTime));
		else
			updateLastTimeText.setText(R.string.notupdate);
		model = UpdateUtils.getStringFromSP(context, "model");
		displayId = UpdateUtils.getStringFromSP(context,
				"displayid");
		// Model and display id from shared preferences go to the manager before any sync;
		// "unknown" is shown as a blank, and the check button stays disabled as set in
		// onCreateView.
		updateManager.setVersionModel(model, displayId);
		modelText.setText("unknown".equals(model) ? " " : model);
		displayIdText.setText("unknown".equals(displayId) ? " " : displayId);
		if ("unknown".equals(model) == false) {
			checkNowButton.setText(R.string.system_updates);
			checkNowButton.setEnabled(true);
			checkNetBar.setVisibility(View.GONE);
			deviceInfoLayout.setVisibility(View.VISIBLE);
			versionInfoLayout.setVisibility(View.GONE);
			downloadVersionLayout.setVisibility(View.GONE);
			newVersionInfoLayout.setVisibility(View.GONE);
		}
		// Restores the screen for the saved state: 1 or 2 shows download with the manager's
		// current progress, 3 shows the transfer bar, 4 asks again to install through message 20
		// with arg1 0, and 5 or 6 only log.
		switch (savedUpdateState) {
		case 1:
		case 2:
			IwdsLog.d(tag, "display downloading srceen");
			updateDownloadProgress(updateManager.getDownloadProgress());
			{
				deviceInfoLayout.setVisibility(View.GONE);
				versionInfoLayout.setVisibility(View.GONE);
				newVersionInfoLayout.setVisibility(View.GONE);
				downloadVersionLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			IwdsLog.d(tag, "display transing srceen");
			deviceInfoLayout.setVisibility(View.GONE);
			versionInfoLayout.setVisibility(View.GONE);
			newVersionInfoLayout.setVisibility(View.GONE);
			downloadVersionLayout.setVisibility(View.VISIBLE);
			percentText.setVisibility(View.VISIBLE);
			updateProgressBar.setVisibility(View.VISIBLE);
			recoveryTipsText.setVisibility(View.GONE);
			break;
		case 4:
			IwdsLog.d(tag, "display transed srceen");
			handler.obtainMessage(20,
					0, 0).sendToTarget();
			break;
		case 5:
			IwdsLog.d(tag, "display recovering srceen");
			break;
		case 6:
			IwdsLog.d(tag, "display recovered srceen");
			break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		// Inflated with a null parent, so the fragment container does not supply the root's layout
		// params.
		View view = inflater.inflate(R.layout.fragment_ota, null);
		deviceInfoLayout = (ViewGroup) view
				.findViewById(R.id.device_info_layout);
		versionInfoLayout = (ViewGroup) view
				.findViewById(R.id.version_info_layout);
		downloadVersionLayout = (ViewGroup) view
				.findViewById(R.id.download_version_layout);
		newVersionInfoLayout = (ViewGroup) view
				.findViewById(R.id.newversion_info_layout);
		modelText = (TextView) view.findViewById(R.id.model);
		displayIdText = (TextView) view.findViewById(R.id.displayid);
		updateLastTimeText = (TextView) view.findViewById(R.id.updatelasttime);
		checkNetBar = (ProgressBar) view.findViewById(R.id.checknetbar);
		checkNetBar.setVisibility(View.GONE);
		checkNowButton = (Button) view.findViewById(R.id.btn_check_now);
		checkNowButton.setOnClickListener(this);
		// The check button waits for onActivityCreated to find a known model; the two update
		// buttons wait for message 9.
		checkNowButton.setEnabled(false);
		setUrlButton = (Button) view.findViewById(R.id.btn_seturl);
		setUrlButton.setOnClickListener(this);
		selectedVersionButton = (Button) view
				.findViewById(R.id.btn_ver_selected);
		selectedVersionButton.setOnClickListener(this);
		versionList = (OtaVersionListView) view.findViewById(R.id.version_list);
		versionList.setOnVersionCheckedListener(this);
		updateProgressBar = (ProgressBar) view.findViewById(R.id.updatebar);
		percentText = (TextView) view.findViewById(R.id.percent);
		recoveryTipsText = (TextView) view.findViewById(R.id.recoverytips_id);
		updateNowButton = (Button) view.findViewById(R.id.btn_update_now);
		updateNowButton.setOnClickListener(this);
		updateNowButton.setEnabled(false);
		updateLaterButton = (Button) view.findViewById(R.id.btn_update_later);
		updateLaterButton.setOnClickListener(this);
		updateLaterButton.setEnabled(false);
		curVersionText = (TextView) view.findViewById(R.id.cur_version);
		latestVersionText = (TextView) view.findViewById(R.id.latest_version);
		updateZipSizeText = (TextView) view.findViewById(R.id.updatezip_size);
		new_descriptorText = (TextView) view
				.findViewById(R.id.new_descriptor);
		// One font from the app assets is applied to most of the labels and buttons.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/watch_font.ttf");
		modelText.setTypeface(typeface);
		displayIdText.setTypeface(typeface);
		checkNowButton.setTypeface(typeface);
		setUrlButton.setTypeface(typeface);
		selectedVersionButton.setTypeface(typeface);
		percentText.setTypeface(typeface);
		recoveryTipsText.setTypeface(typeface);
		updateNowButton.setTypeface(typeface);
		updateLaterButton.setTypeface(typeface);
		curVersionText.setTypeface(typeface);
		latestVersionText.setTypeface(typeface);
		new_descriptorText.setTypeface(typeface);
		return view;
	}

	/**
	 * Stores a default update URL only when none is saved, then takes the context and the
	 * singletons and registers for callbacks; onDetach unregisters both.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		String updateURL = UpdateUtils.getStringFromSP(activity,
				"update_url");
		if (updateURL.equals("")) {
			UpdateUtils.putStringToSP(activity, "update_url",
					"http://updates.example/static/ota/update-list.xml");
		}
		context = activity;
		updateManager = UpdateManager.getInstance(context);
		updateManager.registCallback(this);
		otaModel = OtaModel.getInstance(context);
		otaModel.registCallback(this);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public void onDestroy() {
		context = null;
		// Clearing the version model stops the manager from reusing this device's model after the
		// screen is gone.
		updateManager.setVersionModel(null, null);
		super.onDestroy();
	}

	public void onDetach() {
		updateManager.unRegistCallback(this);
		otaModel.unRegistCallback(this);
		super.onDetach();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {

		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void OnVersionChanged(String version, boolean isUpdate) {
		// The label chooses update or rollback wording from isUpdate, with the version formatted
		// into the string; getUpdateInfoTo must return non-null, since toString is called on it.
		int title = isUpdate ? R.string.update_to_version
				: R.string.rollback_to_version;
		selectedVersionButton.setEnabled(true);
		selectedVersionButton.setText(getString(title, version));
		updateInfo = updateManager.getUpdateInfoTo(version);
		IwdsLog.d(tag, "mUpdateInfo: " + updateInfo.toString());
	}

	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key.
		return false;
	}

	@Override
	public void syncFinished(int result) {
		IwdsLog.d(tag, "syncFinished ret: " + result);
		checkNowButton.setEnabled(true);
		checkNowButton.setText(R.string.system_updates);
		checkNetBar.setVisibility(View.GONE);
		switch (result) {
		case 0:
			if (updateManager.getVersionListBaseCurrent().size() > 1) {
				handler.obtainMessage(9).sendToTarget();
			} else {
				startActivity(new Intent(context, LatestActivity.class));
			}
			break;
		case 1:
			Toast.makeText(getActivity(), R.string.sync_failed,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void updateDownloadProgress(int percent) {
		// For example, 42 shows the downloading text followed by "42% ".
		String string = getResources().getString(R.string.update_downloading)
				+ percent + "% ";
		updateProgressBar.setProgress(percent);
		percentText.setText(string);
	}

	@Override
	public void downloadUpgrade(int message) {
		// A value of 1 reports download failure through message 8; any other value posts message
		// 6.
		if (message == 1) {
			handler.obtainMessage(8)
					.sendToTarget();
		} else {
			handler.obtainMessage(6)
					.sendToTarget();
		}
	}

	@Override
	public void onSendFileProgress(int percent) {
		updateProgressBar.setProgress(percent);
		String string = getResources().getString(R.string.sendfiletowatch)
				+ percent + "% ";
		percentText.setText(string);
	}

	@Override
	public void onConfirmForReceiveFile() {
		// The watch accepted the transfer, so the progress widgets replace the tips text.
		percentText.setVisibility(View.VISIBLE);
		updateProgressBar.setVisibility(View.VISIBLE);
		recoveryTipsText.setVisibility(View.GONE);
	}
	
	@Override
	public void onCancelForReceiveFile() {
		// The watch declined the file, so it is shown as an update failure.
		showState(RecoveryState.UPDATE_FAILURE);
	}

	@Override
	public void onWatchRecovery(int result) {
		// -1 and any unlisted value leave the screen unchanged; 0 prompts, 1 is success and 2 is
		// failure.
		switch (result) {
		case -1:
			break;
		case 0:
			showState(RecoveryState.PROMPT);
			break;
		case 1:
			showState(RecoveryState.SUCCESS);
			break;
		case 2:
			showState(RecoveryState.UPDATE_FAILURE);
			break;
		}
	}

	@Override
	public void OnSendfileFinished() {
		// Once the file is on the watch, the user is asked to install it, with arg1 0 for the
		// plain prompt.
		handler.obtainMessage(20, 0, 0).sendToTarget();
	}

	@Override
	public void onChannelAvailable(boolean available) {
		// On link loss the prompt is dismissed so no 43 or 44 follows. The failure screen is shown
		// unless state 5 says the install command was already sent.
		if (available == false) {
			if (updateDialog != null) {
				updateDialog.dismiss();
				updateDialog = null;
			}
			int UpdateState = UpdateUtils.getUpdateState(getActivity());
			if (UpdateState != 5) {
				showState(RecoveryState.UPDATE_FAILURE);
			}
		}
	}
}
