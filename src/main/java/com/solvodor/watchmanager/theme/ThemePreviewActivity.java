/*
 * Shows one theme from the database, chosen by the intent's id, in either the downloaded or the
 * online layout. For online themes, download() first asks the server for details and an address,
 * then fetch() streams the zip. Each step goes through setStatus, which stores the state,
 * broadcasts a data change and redraws the buttons. The zip path is worked out once in onCreate
 * and is shared by download, send and delete. controlReceiver follows progress sent back while the
 * zip goes to the watch.
 */
package com.solvodor.watchmanager.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.ImageRequest;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One theme: its name, details and images. An online theme ("id") is downloaded on request to
 * Download/.amazingtheme/<id>.zip, its row moving through DOWNLOAD_STATUS to TO_WATCH; a downloaded
 * one ("isLocal") can be sent to the watch or deleted.
 */
public class ThemePreviewActivity extends Activity {
	private ThemeDbOperation dbOperation;
	private ThemePreViewInfo theme;
	private File zipFile;
	private LinearLayout imageLayout;
	private ProgressBar progressBar;
	private Button downLoadButton;
	private View localButtonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the intent has no id; the id is passed to the query as a string.
		long id = getIntent().getLongExtra(LocalThemeFragment.ID, -1);
		dbOperation = new ThemeDbOperation(getApplicationContext());
		theme = dbOperation.queryThemeConstantPreView("" + id);
		// Registered before the null check, so when finish() is called here onDestroy still has a
		// receiver to unregister.
		registerReceiver(controlReceiver, new IntentFilter("com.solvodor.theme.control.change"));
		if (theme == null) {
			TUtils.showToast(this, R.string.no_theme);
			finish();
			return;
		}
		// Each theme has one fixed path, used by fetch to write the zip, by showStatus to check it
		// and by the send and delete buttons.
		zipFile = new File(Environment.getExternalStorageDirectory(), "Download"
				+ File.separator + ".amazingtheme" + File.separator + id + ".zip");
		// The local layout never sets progressBar, downLoadButton or localButtonLayout, so they
		// stay null; setStatus and controlReceiver check for that.
		if (getIntent().getBooleanExtra(LocalThemeFragment.IS_LOCAL, false)) {
			setContentView(R.layout.local_theme_preview);
			((TextView) findViewById(R.id.local_name_tvw)).setText(theme.getName());
			((TextView) findViewById(R.id.local_size_author)).setText(getString(R.string.size)
					+ Utils.formatSize((int) theme.getSize()) + "  " + getString(R.string.author) + theme.getDev());
			((TextView) findViewById(R.id.local_info_tvw)).setText(getString(R.string.addtime)
					+ Utils.TimetoString(theme.getAddtime()) + "\n" + getString(R.string.description) + theme.getDescription());
			imageLayout = (LinearLayout) findViewById(R.id.themeLinear);
			findViewById(R.id.transfer_btn).setOnClickListener(sendListener);
			findViewById(R.id.cancel_btn).setOnClickListener(deleteListener);
		} else {
			setContentView(R.layout.theme_preview);
			((TextView) findViewById(R.id.theme_name_tvw)).setText(theme.getName());
			((TextView) findViewById(R.id.theme_info_tvw)).setText(getString(R.string.author) + theme.getDev()
					+ "\n" + getString(R.string.addtime) + Utils.TimetoString(theme.getAddtime())
					+ "\n" + getString(R.string.description) + theme.getDescription());
			imageLayout = (LinearLayout) findViewById(R.id.previewLinear);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			downLoadButton = (Button) findViewById(R.id.downLoadButton);
			localButtonLayout = findViewById(R.id.localButtonLayout);
			downLoadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download();
				}
			});
			findViewById(R.id.push).setOnClickListener(sendListener);
			findViewById(R.id.remove).setOnClickListener(deleteListener);
			// Only the online layout has the views that showStatus touches.
			showStatus();
		}
		showImages();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

	/** The theme's images, or the picture handed over by the online list until it has them. */
	private void showImages() {
		imageLayout.removeAllViews();
		// Without image URLs, the picture handed over by the online list stands in, when there is
		// one.
		if (theme.getImages() == null) {
			Bitmap pic = getIntent().getParcelableExtra("pic");
			if (pic != null)
				addImageView().setImageBitmap(pic);
			return;
		}
		for (String url : theme.getImages()) {
			final ImageView image = addImageView();
			// Each view is added now and filled when its image arrives; null is passed as the
			// error listener.
			new ImageRequest(this, url, new Request.Listener() {
				@Override
				public void onResponse(Object response) {
					image.setImageBitmap((Bitmap) response);
				}
			}, null, true).start();
		}
	}

	private ImageView addImageView() {
		ImageView image = new ImageView(this);
		imageLayout.addView(image);
		return image;
	}

	private void showStatus() {
		int status = theme.getDownloadStatus();
		// TO_WATCH counts only while the zip still exists, so a zip removed elsewhere brings back
		// the download button.
		boolean downloaded = status == ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal() && zipFile.exists();
		boolean busy = status == ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR.ordinal()
				|| status == ThemeDbOperation.DOWNLOAD_STATUS.DOWNLOADING.ordinal();
		localButtonLayout.setVisibility(downloaded ? View.VISIBLE : View.GONE);
		downLoadButton.setVisibility(downloaded ? View.GONE : View.VISIBLE);
		// While the address is asked for or the zip downloads, the button is disabled so a second
		// tap can't start another download.
		downLoadButton.setEnabled(!busy);
		// Both failure states show the error text; any other state that is not busy shows the
		// plain download text.
		downLoadButton.setText(busy ? R.string.downloading
				: status == ThemeDbOperation.DOWNLOAD_STATUS.NETWORK_ERROR.ordinal()
				|| status == ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR_FAILSE.ordinal()
				? R.string.download_error : R.string.downloadtheme);
	}

	/**
	 * The order is memory, then database, then a broadcast so lists can reload, then the buttons;
	 * the buttons exist only in the online layout.
	 */
	private void setStatus(ThemeDbOperation.DOWNLOAD_STATUS status) {
		theme.setDownloadStatus(status.ordinal());
		dbOperation.updateThemeDownloadStatus(theme);
		sendBroadcast(new Intent("com.solvodor.theme.data.change"));
		if (downLoadButton != null)
			showStatus();
	}

	/** Asks the theme server for the zip's address, size, md5 and images, then downloads it. */
	private void download() {
		// Set before the request starts, so the button is disabled at once.
		setStatus(ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR);
		new StringRequest(this, StringRequest.MARKET_IP + "/v1/theme/down/?id=" + theme.getId()
				+ "&locale=" + theme.getLocale(), new Request.Listener() {
			@Override
			public void onResponse(Object data) {
				try {
					JSONObject object = new JSONObject((String) data);
					theme.setSize(object.getLong("size"));
					theme.setMd5file(object.getString("md5"));
					// The images come as one comma-joined string, as getImagesStr writes them;
					// showImages uses them after fetch succeeds.
					theme.setImages(Arrays.asList(object.getString("images").split(",")));
					dbOperation.updateThemeConstantRecord(theme);
					// fetch starts only after the new details are stored; a missing key throws
					// JSONException and ends in the address-failure state.
					fetch(object.getString("addr"));
				} catch (JSONException e) {
					e.printStackTrace();
					setStatus(ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR_FAILSE);
				}
			}
		}, new Request.ErrorListener() {
			@Override
			public void onErrorResponse(Exception exception) {
				exception.printStackTrace();
				setStatus(ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR_FAILSE);
			}
		}).start();
	}

	private void fetch(String addr) {
		// Cleared so a retry doesn't carry figures over from an earlier attempt.
		theme.setDownloadSize(0);
		theme.setProgress(0);
		setStatus(ThemeDbOperation.DOWNLOAD_STATUS.DOWNLOADING);
		new Request<File>(this, addr, new Request.Listener() {
			@Override
			public void onResponse(Object response) {
				// The zip now exists, so its length is the downloaded size.
				theme.setDownloadSize(zipFile.length());
				theme.setProgress(100);
				setStatus(ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH);
				TUtils.showToast(ThemePreviewActivity.this, R.string.download_success);
				showImages();
			}
		}, new Request.ErrorListener() {
			@Override
			public void onErrorResponse(Exception exception) {
				exception.printStackTrace();
				setStatus(ThemeDbOperation.DOWNLOAD_STATUS.NETWORK_ERROR);
			}
		}) {
			@Override
			protected File handleInputStream(InputStream stream) throws IOException {
				zipFile.getParentFile().mkdirs();
				// Bytes go to a .part file first and are renamed at the end, so zipFile exists
				// only once it is complete, which showStatus and the send button rely on.
				File part = new File(zipFile.getPath() + ".part");
				OutputStream out = new FileOutputStream(part);
				// Max with 1 keeps the division defined when the length is unknown (-1) or zero.
				long total = Math.max(1, mConn.getContentLength());
				long done = 0;
				byte[] buffer = new byte[8192];
				int count;
				try {
					while ((count = stream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						// For example, 4096 bytes done of 8192 gives 50.
						final int percent = (int) (done * 100 / total);
						// The bar is updated through mHandler rather than from inside this read
						// loop.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(percent);
							}
						});
					}
				} finally {
					out.close();
				}
				// A failed rename throws rather than returning a file that isn't there.
				if (!part.renameTo(zipFile))
					throw new IOException("can't keep " + zipFile);
				return zipFile;
			}
		}.start();
	}

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FileModel fileModel = FileModel.getInstance(getApplicationContext());
			// The zip is checked first, then the channel to the watch; the send starts only when
			// both are present.
			if (!zipFile.exists()) {
				TUtils.showToast(ThemePreviewActivity.this, R.string.file_noexist);
			} else if (!fileModel.getChannelAvaiable()) {
				TUtils.showToast(ThemePreviewActivity.this, R.string.channel_unavailable);
			} else {
				fileModel.sendFileToWatch(zipFile.getPath());
			}
		}
	};

	/** Drops the zip; the theme stays listed online, ready to download again. */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Progress figures are reset and the state goes back to NO_DOWNLOAD before the screen
			// closes.
			zipFile.delete();
			theme.setDownloadSize(0);
			theme.setProgress(0);
			setStatus(ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD);
			finish();
		}
	};

	/** Follows the file send: progress up to the theme being applied, or the failure. */
	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 matches neither flag, so an intent without one does nothing.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == FileModel.ON_SENDFILEPROGRESS) {
				int progress = intent.getIntExtra("progress", 0);
				if (progressBar != null)
					progressBar.setProgress(progress);
				// Full progress is taken to mean the theme is being applied.
				if (progress >= 100)
					TUtils.showToast(ThemePreviewActivity.this, R.string.appliy_theme);
			} else if (flag == FileModel.ON_SEND_RESULT) {
				// Any ON_SEND_RESULT is shown as a failure; its extras are not read.
				TUtils.showToast(ThemePreviewActivity.this, R.string.transmit_failse);
			}
		}
	};
}
