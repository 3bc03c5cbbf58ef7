/*
 * Keeps one process-wide connection to the watch's update channel and turns its events into saved
 * update state and listener calls. OtaTransaction splits what arrives: text goes to
 * onWatchMessage, which stores the model and version or records the install result, and file
 * traffic stays with the base class. sendUpdateZip starts a package transfer, and its outcome
 * comes back in onSendResult. Each time the channel opens, the watch is sent "version" so it
 * reports itself. Listeners added through registCallback are called from a copy of the list, so
 * one may unregister while it is being called.
 */
package com.solvodor.watchmanager.ota;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.util.UUIDS;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The update channel to the watch (UUIDS.OTAFILE): sends update.zip and commands, and hears the
 * watch's answers.
 * <p>To the watch: the package, "version" (report model and version), "updates" (install the
 * package received). From the watch: "model=...", "displayid=..." and "recovery=n" (0 installing,
 * 1 installed, 2 failed).</p>
 */
public class OtaModel implements FileTransactionModel.FileTransactionModelCallback {
	private static OtaModel instance;
	private Context context;
	private OtaTransaction transaction;
	private boolean channelAvailable = false;
	/** md5 of the package being sent; kept as the update zip once the watch confirms it. */
	private String zipMd5;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public interface Callback {
		void onSendFileProgress(int percent);

		void onConfirmForReceiveFile();

		void onCancelForReceiveFile();

		void onWatchRecovery(int result);

		void OnSendfileFinished();

		void onChannelAvailable(boolean available);
	}

	/** The file channel, which also carries the commands and the watch's answers. */
	private static class OtaTransaction extends FileTransactionModel {
		private final OtaModel model;

		OtaTransaction(Context context, OtaModel model) {
			super(context, model, UUIDS.OTAFILE);
			this.model = model;
		}

		void send(String cmd) {
			m_transactor.send(cmd);
		}

		public void onDataArrived(Object object) {
			if (object instanceof String) {
				model.onWatchMessage((String) object);
			} else {
				super.onDataArrived(object);
			}
		}
	}

	public static synchronized OtaModel getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to whichever
			// Activity called it first.
			instance = new OtaModel(context.getApplicationContext());
		}
		return instance;
	}

	private OtaModel(Context context) {
		this.context = context;
		transaction = new OtaTransaction(context, this);
		// The channel is started once, when the singleton is first built.
		transaction.start();
	}

	public void registCallback(Callback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void unRegistCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public boolean IsOtaLinkConnect() {
		return channelAvailable;
	}

	public void sendCmd2watch(String cmd) {
		IwdsLog.d(this, "send command to watch: " + cmd);
		transaction.send(cmd);
	}

	/** Sends the downloaded package (of the given md5) to the watch. */
	public void sendUpdateZip(String path, String md5) {
		// The md5 is remembered for onSendResult, which saves it with the path once the transfer
		// succeeds; state 3 marks the package as being sent.
		zipMd5 = md5;
		UpdateUtils.setUpdateState(context, 3);
		try {
			transaction.requestSendFile(path);
		} catch (FileNotFoundException e) {
			IwdsLog.e(this, "no update package: " + path);
			// The request is never made, so the state goes straight back to 255 (idle).
			UpdateUtils.setUpdateState(context, 255);
		}
	}

	private List<Callback> callbacks() {
		return new ArrayList<Callback>(callbacks);
	}

	private void onWatchMessage(String message) {
		IwdsLog.d(this, "from watch: " + message);
		// The message is split at the first '=', so "recovery=2" gives key "recovery" and value
		// "2". Without an '=', eq is -1, so key is empty and value is the whole message, which
		// matches no branch.
		int eq = message.indexOf('=');
		String key = message.substring(0, Math.max(eq, 0));
		String value = message.substring(eq + 1);
		if (key.equals("model") || key.equals("displayid")) {
			UpdateUtils.putStringToSP(context, key, value);
		} else if (key.equals("recovery")) {
			// recovery=0 keeps the saved offered update but marks it as installing. Values 1 and 2
			// end the update: the state becomes 6 or 255 and the offered update is cleared, and
			// only 1 records the install time.
			int result = Integer.parseInt(value);
			if (result == 0) {
				UpdateUtils.setUpdateInfo(context, true, UpdateUtils.getUpdateInfo(context));
			} else {
				UpdateUtils.setUpdateState(context, result == 1 ? 6 : 255);
				UpdateUtils.setUpdateInfo(context, false, null);
				if (result == 1) {
					UpdateUtils.setUpdateLasttime(context, System.currentTimeMillis());
				}
			}
			for (Callback callback : callbacks()) {
				callback.onWatchRecovery(result);
			}
		}
	}

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
	}

	@Override
	public void onChannelAvailable(boolean available) {
		channelAvailable = available;
		if (available) {
			// Asks the watch for its model and version, which come back as model= and displayid=
			// messages.
			transaction.send("version");
		}
		for (Callback callback : callbacks()) {
			callback.onChannelAvailable(available);
		}
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {
		// Results of text commands are ignored; only a package transfer changes the update state.
		if (!(result.getTransferedObject() instanceof File)) {
			return;
		}
		if (result.getResultCode() == 0) {
			// Saves the md5 given to sendUpdateZip together with the sent file's path; state 4
			// marks the package as sent.
			UpdateUtils.setUpdatezip(context, zipMd5, ((File) result.getTransferedObject()).getPath());
			UpdateUtils.setUpdateState(context, 4);
			for (Callback callback : callbacks()) {
				callback.OnSendfileFinished();
			}
		} else {
			UpdateUtils.setUpdateState(context, 255);
			// A failed transfer reaches listeners as a cancelled transfer.
			onCancelForReceiveFile();
		}
	}

	@Override
	public void onFileArrived(File file) {
	}

	@Override
	public void onConfirmForReceiveFile() {
		for (Callback callback : callbacks()) {
			callback.onConfirmForReceiveFile();
		}
	}

	@Override
	public void onCancelForReceiveFile() {
		for (Callback callback : callbacks()) {
			callback.onCancelForReceiveFile();
		}
	}

	@Override
	public void onRequestSendFile(FileInfo info) {
	}

	@Override
	public void onSendFileProgress(int progress) {
		for (Callback callback : callbacks()) {
			callback.onSendFileProgress(progress);
		}
	}

	@Override
	public void onRecvFileProgress(int progress) {
	}
}
