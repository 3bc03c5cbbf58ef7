/*
 * Relays music control between this phone and a remote device through a
 * MusicControlTransactionModel, running as a foreground service. MusicBroadCast starts it with
 * player state, which onStartCommand forwards, first starting the model whenever the channel is
 * not ready. Commands arriving on the channel become media-button broadcasts to a stored player
 * package or changes to the music stream volume. Command -5 syncs volume both ways:
 * onChannelAvailable and VolumeChangeReceiver send local levels, while an incoming -5 sets the
 * local volume, with volumeListening suppressing the echo. onDestroy broadcasts the restart
 * action, which MusicBroadCast answers by starting the service again.
 */
package com.solvodor.watchmanager.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.MusicControlInfo;
import com.solvodor.iwds.datatransactor.elf.MusicControlTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

public class RemoteMusicService extends Service {
	/**
	 * Set only by onChannelAvailable; incoming objects are ignored while it is false, and each
	 * start command calls transactionModel.start() again.
	 */
	private boolean channelReady = false;
	/**
	 * Cleared when a remote -5 sets the volume, so the volume broadcast that follows is not sent
	 * back; VolumeChangeReceiver sets it true again after every broadcast it gets.
	 */
	private boolean volumeListening = true;
	public static final String MUSIC_COMMAND_ACTION = "musicbroadcast.command";
	public static final String CMD = "cmd";
	/**
	 * Command codes for one volume step up or down, alongside -1 play, -2 pause, -3 next, -4
	 * previous and -5 volume sync, all handled in onObjectArrived.
	 */
	public static final int VOLUMEUP = -13;
	public static final int VOLUMEDOWN = -14;
	public static final String MEDIA_VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	public static final String TRANSPORTSERVICE_ACTION = "cn.solvodor.indroidsync.musicsync.transportservice";
	private AudioManager audioManager = null;
	private Context context;
	private int maxVolume = 15;
	private int currentVolume = 5;
	private VolumeChangeReceiver volumeReceiver;
	/**
	 * Static, so one model is shared by all instances and reassigned on each onCreate.
	 */
	private static MusicControlTransactionModel transactionModel;
	public static final String RESTART_MUSIC_SERVICE_ACTION = "com.restart.music.service.action";

	@Override
	public IBinder onBind(Intent intent) {
		IwdsLog.d(this, "RemoteMusicService" + " onBind");
		return null;
	}

	@Override
	public void onCreate() {
		IwdsLog.d(this, "RemoteMusicService" + " onCreate");
		super.onCreate();

		ApplicationInfo applicationInfo = getApplication()
				.getApplicationInfo();
		PackageManager pkg = this.getPackageManager();
		CharSequence lbl = applicationInfo.loadLabel(pkg);

		// The ongoing notification given to startForeground keeps the service in the foreground,
		// and tapping it sends the notification-clicked action.
		Notification notification = new Notification(applicationInfo.icon, lbl,
				System.currentTimeMillis());
		Intent intent = new Intent("com.solvodor.iwds.notification.clicked");
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

		notification.setLatestEventInfo(this, lbl, "", pi);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		startForeground(9999, notification);
		transactionModel = new MusicControlTransactionModel(this,
				modelCallback, "B0569AA5-53BE-F627-F7E9-2F3012920595");

		// Kept for the callbacks and receiver, which use it for preferences, package lookups,
		// broadcasts and system services.
		context = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeReceiver = new VolumeChangeReceiver();
		IntentFilter volumeFilter = new IntentFilter();
		volumeFilter.addAction(MEDIA_VOLUME_CHANGE_ACTION);
		registerReceiver(volumeReceiver, volumeFilter);
	}

	/**
	 * Sends a key-down and then a key-up, both with the same timestamp, to one package;
	 * onObjectArrived uses this for next and previous.
	 */
	public static void broadcastMediaKeyIntents(Context context,
			int keyEventCode, String packageName) {
		final long now = SystemClock.uptimeMillis();
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now,
				KeyEvent.ACTION_DOWN, keyEventCode, 0));
		downIntent.setPackage(packageName);
		context.sendBroadcast(downIntent, null);
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now,
				KeyEvent.ACTION_UP, keyEventCode, 0));
		upIntent.setPackage(packageName);
		context.sendBroadcast(upIntent, null);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		IwdsLog.d(this, "RemoteMusicService" + " onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IwdsLog.d(this, "RemoteMusicService" + " onStartCommand");
		if (transactionModel != null && channelReady == false) {
			IwdsLog.d(this, "===test===model music===");
			transactionModel.start();
		}

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				MusicControlInfo info = (MusicControlInfo) bundle
						.get(MusicBroadCast.SET_MUSIC_INFO);
				// The info is whatever MusicBroadCast stored under SET_MUSIC_INFO.
				transactionModel.send(info);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (transactionModel != null)
			transactionModel.stop();

		unregisterReceiver(volumeReceiver);
		// MusicBroadCast answers this action by starting the service again.
		Intent intent = new Intent(RESTART_MUSIC_SERVICE_ACTION);
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * The package that last received play; pause is sent there.
	 */
	private String remotePackage = null;

	/**
	 * Message -100 carries the target music volume in arg1; onObjectArrived removes pending -100
	 * messages before sending, so only the latest level is applied.
	 */
	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -100:
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							msg.arg1, AudioManager.FLAG_SHOW_UI);
					break;
			}
		}
	};

	private MusicControlTransactionModel.MusicControlTransactionModelCallback modelCallback = new MusicControlTransactionModel.MusicControlTransactionModelCallback() {

		@Override
		public void onSendResult(DataTransactor.DataTransactResult result) {
			result.getResultCode();
		}

		@Override
		public void onRequestFailed() {
			IwdsLog.d(this, "music - request failed");
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onObjectArrived(Object obj) {
			MusicControlInfo info = (MusicControlInfo) obj;
			if (info == null)
				return;
			if (channelReady) {
				// Objects with cmd -99 are dropped.
				if (info == null || info.cmd == -99)
					return;

				// -5 为音量同步
				if (info != null && info.cmd == -5) {
					volumeListening = false;
					if (audioManager == null)
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					Message msg = new Message();
					msg.arg1 = info.volumeCurrent;
					msg.what = -100;
					volumeHandler.removeMessages(-100);
					volumeHandler.sendMessage(msg);
					return;
				}

				// The player package comes from the remote_music_propties preferences, with a
				// fixed fallback name.
				SharedPreferences sp = context.getSharedPreferences(
						"remote_music_propties",
						Context.MODE_PRIVATE);
				String packageName = sp.getString(
						"packagename",
						"com.google.android.music");

				int cmd = info.cmd;
				IwdsLog.d(RemoteMusicService.this, "44444retrive data cmd:"
						+ cmd);
				Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				// When the player has a launch intent and nothing is playing, the app is started
				// before the key is sent.
				if (intent != null && !audioManager.isMusicActive()) {
					context.startActivity(intent);
				}
				switch (cmd) {
					// The same intent is reused, so the second putExtra replaces the down event
					// with the up event.
					case -1:
						i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
						i.setPackage(packageName);
						remotePackage = packageName;
						context.sendBroadcast(i, null);
						i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
						i.setPackage(packageName);
						context.sendBroadcast(i, null);
						break;
					case -2:
						i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
						// Pause goes to the package that last got play, or the stored package if
						// play was never sent.
						if (remotePackage == null)
							remotePackage = packageName;
						i.setPackage(remotePackage);
						context.sendBroadcast(i, null);
						i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
						i.setPackage(remotePackage);
						context.sendBroadcast(i, null);
						break;
					case -3:
						broadcastMediaKeyIntents(context, KeyEvent.KEYCODE_MEDIA_NEXT, packageName);
						break;
					case -4:
						broadcastMediaKeyIntents(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS, packageName);
						break;
					// Moves the music volume one step, showing the volume UI without sound or
					// vibration; codes outside this switch send no key.
					case VOLUMEUP:
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						break;
					case VOLUMEDOWN:
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						break;
				}
			}
		}

		@Override
		public void onLinkConnected(DeviceDescriptor dd, boolean linked) {
			IwdsLog.d(this, "Remote music - " + "Device : " + dd
					+ " link connect is : " + linked);
		}

		@Override
		public void onChannelAvailable(boolean available) {
			IwdsLog.d(this, "Remote music - " + "channel available is : "
					+ available);
			if (available) {
				// On each channel-up the current and maximum levels are sent as -5, for example 5
				// of 15, so the remote starts in sync.
				channelReady = true;
				MusicControlInfo info = new MusicControlInfo();
				if (audioManager == null) {
					audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				}
				info.volumeMax = maxVolume;
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				info.volumeCurrent = currentVolume;

				info.cmd = -5;
				transactionModel.send(info);
			} else {
				channelReady = false;
			}
		}
	};

	/**
	 * Reports each local music-volume change as a -5 message unless a remote change has just
	 * cleared volumeListening.
	 */
	public class VolumeChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MEDIA_VOLUME_CHANGE_ACTION.equals(intent.getAction())) {
				if (volumeListening) {
					MusicControlInfo info = new MusicControlInfo();
					if (audioManager == null) {
						audioManager = (AudioManager) RemoteMusicService.this.context
								.getSystemService(Context.AUDIO_SERVICE);
						maxVolume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					}
					info.volumeMax = maxVolume;
					currentVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					info.volumeCurrent = currentVolume;
					info.cmd = -5;
					transactionModel.send(info);
				}
			}

			// Reset after each broadcast, so only the first one after a remote -5 is skipped.
			volumeListening = true;
		}
	};
}
