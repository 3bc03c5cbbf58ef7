/*
 * Holds the update list and drives the download of one package. sync reads the list over HTTP on a
 * worker thread, then on the main thread swaps it in and notifies listeners. setVersionModel must
 * have been called with the watch's model and version, because offered() keeps only entries for
 * that model whose from-version equals the current one. downloadUpatezip writes the package on a
 * worker thread and checks its md5; a good package is handed to OtaModel.sendUpdateZip. Listener
 * calls are posted to the main looper through one Handler.
 */
package com.solvodor.watchmanager.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the update list at the update address, keeps the versions the watch's model can go to
 * from its current version, and downloads the chosen package, which OtaModel then sends to the
 * watch.
 */
public class UpdateManager {
	private static UpdateManager instance;
	private Context context;
	private final List<managerCallback> callbacks = new ArrayList<managerCallback>();
	private List<ModelUpdateInfo> updateInfos = new ArrayList<ModelUpdateInfo>();
	private String model;
	private String displayId;
	private int downloadProgress;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface managerCallback {
		/** 0: the list was read; 1: it could not be. */
		void syncFinished(int result);

		void updateDownloadProgress(int percent);

		/** 0: the package was downloaded; 1: the download failed. */
		void downloadUpgrade(int message);
	}

	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context.getApplicationContext());
		}
		return instance;
	}

	private UpdateManager(Context context) {
		this.context = context;
	}

	public void registCallback(managerCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void unRegistCallback(managerCallback callback) {
		callbacks.remove(callback);
	}

	/** The watch's model and current version, which choose the versions offered. */
	public void setVersionModel(String model, String displayId) {
		this.model = model;
		this.displayId = displayId;
	}

	/** Reads the update list at url, or at the update address when url is null. */
	public void sync(String url) {
		final String address = url != null ? url : UpdateUtils.getStringFromSP(context, "update_url");
		new Thread() {
			public void run() {
				List<ModelUpdateInfo> list = null;
				try {
					list = readList(address);
				} catch (Exception e) {
					IwdsLog.w(UpdateManager.this, "update list " + address + ": " + e);
				}
				final List<ModelUpdateInfo> read = list;
				handler.post(new Runnable() {
					public void run() {
						if (read != null) {
							// A failed read keeps the previous list, so later queries still answer
							// from it.
							updateInfos = read;
						}
						for (managerCallback callback : new ArrayList<managerCallback>(callbacks)) {
							callback.syncFinished(read != null ? 0 : 1);
						}
						UpdateInfo latest = getLatestUpdateInfo();
						// The offered update is saved and announced only after a successful read,
						// and only when it goes above the current version. A non-null latest
						// implies displayId is set, because offered() is empty otherwise.
						if (read != null && latest != null && compareVersion(latest.version_to, displayId) > 0) {
							UpdateUtils.setUpdateInfo(context, false, latest);
							context.sendBroadcast(new Intent(Utils.HAS_NEW_OTA_ACTION).putExtra("setoppsiteview", true));
						}
					}
				});
			}
		}.start();
	}

	private static List<ModelUpdateInfo> readList(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(conn.getInputStream(), "utf-8");
			List<ModelUpdateInfo> list = new ArrayList<ModelUpdateInfo>();
			ModelUpdateInfo info = null;
			// Only start tags are handled. Each update element makes a new entry from its
			// attributes, and a description element fills the entry made last; a description
			// before any update is skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("update")) {
					info = new ModelUpdateInfo(parser.getAttributeValue(null, "model"));
					info.version_from = parser.getAttributeValue(null, "from");
					info.version_to = parser.getAttributeValue(null, "to");
					info.size = parser.getAttributeValue(null, "size");
					info.md5 = parser.getAttributeValue(null, "md5");
					info.url = parser.getAttributeValue(null, "url");
					list.add(info);
				} else if (parser.getName().equals("description") && info != null) {
					// nextText reads the text up to the description's end tag.
					info.description = parser.nextText();
				}
			}
			return list;
		} finally {
			// Disconnects whether parsing finished or threw; an error then reaches sync.
			conn.disconnect();
		}
	}

	/** An entry together with the model it is for. */
	private static class ModelUpdateInfo extends UpdateInfo {
		final String model;

		ModelUpdateInfo(String model) {
			this.model = model;
		}
	}

	/** The entries for the watch's model that start from its current version. */
	private List<UpdateInfo> offered() {
		List<UpdateInfo> list = new ArrayList<UpdateInfo>();
		for (ModelUpdateInfo info : updateInfos) {
			// An entry counts only when both its model and its from-version match the watch, so
			// with no version known nothing is offered.
			if (displayId != null && info.model.equals(model)
					&& displayId.equals(info.version_from)) {
				list.add(info);
			}
		}
		return list;
	}

	/** The current version and those it can go to, oldest first. */
	public List<String> getVersionListBaseCurrent() {
		List<String> versions = new ArrayList<String>();
		if (displayId == null) {
			return versions;
		}
		// The current version always goes in first, so the list is never empty once displayId is
		// known; repeated target versions are skipped.
		versions.add(displayId);
		for (UpdateInfo info : offered()) {
			if (!versions.contains(info.version_to)) {
				versions.add(info.version_to);
			}
		}
		// Sorting uses compareVersion rather than text order, so 1.10 comes after 1.9.
		Collections.sort(versions, new Comparator<String>() {
			public int compare(String a, String b) {
				return compareVersion(a, b);
			}
		});
		return versions;
	}

	/** The offered entry that goes to the highest version. */
	public UpdateInfo getLatestUpdateInfo() {
		UpdateInfo latest = null;
		for (UpdateInfo info : offered()) {
			// Using strictly greater keeps the first entry seen when two go to the same version.
			if (latest == null || compareVersion(info.version_to, latest.version_to) > 0) {
				latest = info;
			}
		}
		return latest;
	}

	/** The offered entry that goes to version, or null. */
	public UpdateInfo getUpdateInfoTo(String version) {
		for (UpdateInfo info : offered()) {
			if (info.version_to.equals(version)) {
				return info;
			}
		}
		return null;
	}

	/** Compares versions by their numbers in turn ("W1-1.10.0" is above "W1-1.9.2"). */
	static int compareVersion(String a, String b) {
		// Drops a leading non-digit prefix, then splits on runs of non-digits. "W1-1.10.0" gives
		// 1, 1, 10, 0 and "W1-1.9.2" gives 1, 1, 9, 2, so the third number decides. A missing or
		// empty part counts as 0, which makes "1.2" equal to "1.2.0".
		String[] x = a.replaceAll("^\\D+", "").split("\\D+");
		String[] y = b.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	/** Downloads info's package to path with progress; a package with the right md5 goes to the watch. */
	public void downloadUpatezip(final UpdateInfo info, final String path) {
		// State 1 marks the download as requested; state 2 follows once the server answers OK.
		UpdateUtils.setUpdateState(context, 1);
		downloadProgress = 0;
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					done = download(info, path);
				} catch (IOException e) {
					IwdsLog.w(UpdateManager.this, "download " + info.url + ": " + e);
				}
				final boolean downloaded = done;
				handler.post(new Runnable() {
					public void run() {
						for (managerCallback callback : new ArrayList<managerCallback>(callbacks)) {
							callback.downloadUpgrade(downloaded ? 0 : 1);
						}
						if (downloaded) {
							// Only a package whose md5 matched reaches the watch. downloaded is
							// false after an md5 mismatch, an HTTP error or an IOException.
							OtaModel.getInstance(context).sendUpdateZip(path, info.md5);
						} else {
							UpdateUtils.setUpdateState(context, 255);
						}
					}
				});
			}
		}.start();
	}

	private boolean download(UpdateInfo info, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			UpdateUtils.setUpdateState(context, 2);
			// The Content-Length header gives the total when the server sends one; otherwise the
			// size from the update list is parsed as the total.
			long total = conn.getContentLength() > 0 ? conn.getContentLength() : Long.valueOf(info.size);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				long count = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					count += n;
					// Progress is the percent of bytes so far: with a total of 2048, the first
					// 1024-byte read reports 50.
					progress((int) (count * 100 / total));
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		String md5 = Utils.getFileMD5(file);
		// A file whose md5 could not be computed or differs from the list's is deleted and
		// reported as a failure, so it is not sent.
		if (md5 == null || !md5.equals(info.md5)) {
			file.delete();
			return false;
		}
		return true;
	}

	private void progress(final int percent) {
		// Each whole percent is reported once; reads that leave the percent unchanged post
		// nothing.
		if (percent == downloadProgress) {
			return;
		}
		downloadProgress = percent;
		handler.post(new Runnable() {
			public void run() {
				for (managerCallback callback : new ArrayList<managerCallback>(callbacks)) {
					callback.updateDownloadProgress(percent);
				}
			}
		});
	}
}
