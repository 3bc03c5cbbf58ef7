package com.solvodor.watchmanager.remotecamera;

import java.util.List;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.CameraFrameInfo;
import com.solvodor.iwds.datatransactor.elf.CameraPreviewSizeInfo;
import com.solvodor.iwds.datatransactor.elf.CameraTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

/**
 * Foreground service that answers the watch's camera requests. It starts PhoneCameraActivity,
 * talks to it through broadcasts on serviceAction, and streams compressed preview frames from
 * PreviewFrameQueue over the preview channel.
 */
public class PhoneCameraService extends Service implements
		CameraTransactionModel.CameraTransactionModelCallback {
	public static final String TAG = PhoneCameraService.class.getName();

	public static final String PREVIEW_UUID = "08BDB878-8A44-9C6A-8542-C543B833C681";

	/**
	 * Static, so it outlives one service instance; each onCreate replaces it with a model bound to
	 * the current service.
	 */
	private static CameraTransactionModel transactionModel = null;

	/**
	 * Set only in onChannelAvailable, so it mirrors the preview channel's last reported state.
	 */
	public static boolean channelAvaiable = false;

	public static final String KEY_INTNET_EXTRA_WATCH_PIXELS = "KEY_INTNET_EXTRA_WATCH_PIXELS";
	private final String serviceAction = "com.solvodor.watchmanager.remote_camera.Phone_Camera_Service";// Broadcast
	// only this app (signature) may send or hear the camera commands
	public static final String COMMAND_PERMISSION = "com.solvodor.watchmanager.permission.REMOTE_CAMERA";

	private final String channelUnavailableAction = "com.solvodor.watchmanager.remotecamera.CHANNELUNAVAILABLE";

	private final int msgStartPreview = 1;// message flag
	private final int msgStopPreview = 2;// message flag
	private final int msgSwitchFrontCamera = 3;
	private final int msgTakePicture = 4;
	private final int msgForceStopPreview = 5;// message flag
	private final int msgTakePictureFailed = 6;// message flag
	private final int msgPictureDone = 7;// message flag
	private final int msgCheckForeground = 8;// check if phoneCamera is foreground

	/**
	 * Values sent under this key to the activity: 1 stops, 2 switches to the front camera, 3 takes
	 * a picture. Replies come back under toServiceKey.
	 */
	private final String stopCameraKey = "KEY_RCBM_STOP_CAMERA";// for notify
																// camera
																// task
	private final String toServiceKey = "KEY_RCBM_TO_SERVICE";

	private final int stateNone = 0;// Call back state
	private final int stateStart = 1;// Call back state
	private final int stateStop = 2;// Call back state
	private final int stateFrontSwitch = 3;
	private final int stateTakePicture = 4;
	private final int stateForceStop = 5;
	private final int stateTakePictureFailed = 6;

	private Context baseContext;

	/**
	 * Volatile because the handler writes it and the sender thread reads it; clearing it ends the
	 * send loop.
	 */
	private volatile boolean sending = false;// the flag to start collect and send data

	private CompressedFrameSender frameSender;// the compressed data sender

	private boolean screenOn = true;

	private static RemoteCameraTransactorModel watchTransactor = null;

	/**
	 * Every camera step is serialized through this handler. Message codes here and
	 * RemoteCameraTransactorModel's 16 and 17 share one switch, so they must not collide.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Launches the activity, starts a sender thread only if none is running, then
			// schedules a foreground check 500 ms later.
			case msgStartPreview:
				Intent intent = new Intent(baseContext, PhoneCameraActivity.class);// Start
																					// activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				baseContext.startActivity(intent);
				if (!sending) {
					sending = true;
					if (frameSender == null) {
						frameSender = new CompressedFrameSender();
					}
					new Thread(frameSender).start();

				}
				// Removing first leaves one pending check. The sender removes it once a frame goes
				// out, so the check fires only if no frame was sent within 500 ms.
				handler.removeMessages(msgCheckForeground);
				handler.sendEmptyMessageDelayed(msgCheckForeground, 500);
				break;
			// If the camera activity is not on top, the preview is stopped on both sides and
			// listeners get the channel-unavailable broadcast.
			case msgCheckForeground:
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
				ComponentName componentName = runningTaskInfos.get(0).topActivity;
				String topActivityClassName = componentName.getClassName();
				if (!"com.solvodor.watchmanager.remotecamera.PhoneCameraActivity".equals(
						topActivityClassName)) {
					if (transactionModel != null) {
						transactionModel.requestStopPreview();
					}
					notifyWatchExitCamera();
					Intent i = new Intent(channelUnavailableAction);
					sendBroadcast(i);
				}
				break;
			// Ends the frame loop, then tells the activity to close its camera.
			case msgStopPreview:
				sending = false;
				Intent intentStop = new Intent(serviceAction);
				intentStop.setPackage(getPackageName());
				intentStop.putExtra(stopCameraKey, 1);
				sendBroadcast(intentStop);
				break;
			// Reached when the activity reports the camera stopped or the phone is locked. It
			// stops the watch side and the sender, and sends nothing to the activity.
			case msgForceStopPreview:
				if (transactionModel != null) {
					transactionModel.requestStopPreview();
				}
				handler.removeMessages(msgCheckForeground);
				sending = false;
				break;
			case msgSwitchFrontCamera:
				Intent intentSwitch = new Intent(serviceAction);
				intentSwitch.setPackage(getPackageName());
				intentSwitch.putExtra(stopCameraKey, 2);
				sendBroadcast(intentSwitch);
				break;
			case msgTakePicture:
				Intent intentTakePicture = new Intent(serviceAction);
				intentTakePicture.setPackage(getPackageName());
				intentTakePicture.putExtra(stopCameraKey, 3);
				sendBroadcast(intentTakePicture);
				break;
			case msgTakePictureFailed:
				if (transactionModel != null) {
					transactionModel.notifyRequestTakePictureFailed();
				}
				break;
			// pictureData was stored by commandReceiver just before this message was posted.
			case msgPictureDone:
				if (transactionModel != null) {
					CameraFrameInfo info = new CameraFrameInfo();
					info.frameData = pictureData;
					transactionModel.notifyTakePictureDone(info);
				}
				break;
			case RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA:
				notifyWatchExitCamera();
				break;
			case RemoteCameraTransactorModel.MSG_WATCT_LOCK_SCREEN:
				if (watchTransactor != null) {
					watchTransactor
							.sendFlagToWatch(RemoteCameraTransactorModel.MSG_WATCT_LOCK_SCREEN);
				}
				break;
			default:
			}
		}
	};

	private static void notifyWatchExitCamera() {
		if (watchTransactor != null) {
			watchTransactor
					.sendFlagToWatch(RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CharSequence appName = getApplication().getApplicationInfo()
				.loadLabel(getPackageManager());
		Notification notification = new Notification(getApplication()
				.getApplicationInfo().icon, appName,
				System.currentTimeMillis());
		Intent i = new Intent("com.solvodor.iwds.notification.clicked");
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		notification.setLatestEventInfo(this, appName, "", pi);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Foreground status keeps the service running while the watch uses the camera. 9999 is the
		// notification id.
		startForeground(9999, notification);

		baseContext = getBaseContext();
		sending = false;

		// a service created again answers the watch's requests itself
		transactionModel = new CameraTransactionModel(baseContext, this,
				PREVIEW_UUID);
		transactionModel.start();

		// The watch transactor is a process-wide singleton. Only the first creation fetches it;
		// every creation restarts it.
		if (watchTransactor == null) {
			watchTransactor = RemoteCameraTransactorModel
					.getInstance(getApplicationContext());
		}
		watchTransactor.startTransaction();

		// One receiver takes the activity's replies on serviceAction and the screen on/off events
		// that feed screenOn.
		if (commandReceiver != null) {
			IntentFilter commandFilter = new IntentFilter();
			commandFilter.addAction(serviceAction);
			commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
			commandFilter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(commandReceiver, commandFilter,
					COMMAND_PERMISSION, null);
		}

	}

	@Override
	public void onDestroy() {
		// The receiver goes first, so no command is handled while the transports stop.
		if (commandReceiver != null) {
			unregisterReceiver(commandReceiver);
			commandReceiver = null;
		}
		if (transactionModel != null)
			transactionModel.stop();
		if (watchTransactor != null)
			watchTransactor.stopTransaction();

		baseContext = null;
		sending = false;

		super.onDestroy();

	}

	// the sender class
	private final class CompressedFrameSender implements Runnable {
		@Override
		public final void run() {
			try {
				// Blocks in dequeueCompressedQueue until a frame exists. A frame is sent only
				// after the previous send got a result (sendReady). Frames taken while a send is
				// pending are dropped, not retried.
				while (!Thread.currentThread().isInterrupted() && sending) {
					if (sending) {
						byte[] picdata = PreviewFrameQueue
								.dequeueCompressedQueue();
						CameraFrameInfo info = new CameraFrameInfo();
						info.frameData = picdata;
						if (null != picdata && sendReady) {
							handler.removeMessages(msgCheckForeground);
							transactionModel.send(info);
							sendReady = false;
						}
					}
				}
			} catch (Exception e) {
				IwdsLog.e(PhoneCameraService.this, "PacketSendRunnable.run{} ---> "
						+ e);
			} finally {
				// Any exit, normal or by exception, resets the flag and empties the source queue,
				// so a later start begins without stale raw frames.
				sending = false;
				PreviewFrameQueue.clearAll();
			}
		}
	}

	@Override
	public void onRequestStartPreview(CameraPreviewSizeInfo previewSizeInfo) {
		// With the keyguard up or the screen off, the watch gets the lock-screen flag and the
		// preview is force-stopped instead of launching the activity.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()
				|| screenOn == false) {
			if (watchTransactor != null) {
				watchTransactor
						.sendFlagToWatch(RemoteCameraTransactorModel.MSG_WATCT_LOCK_SCREEN);
			}
			handler.obtainMessage(msgForceStopPreview).sendToTarget();
		} else {
			// Only the first start request records the watch's preview size. While the camera
			// runs, a repeat request acts only if it asks for the front camera.
			if (!PhoneStates.isStartedCamera) {
				PhoneStates.wathcScreenWidth = previewSizeInfo.width;
				PhoneStates.watchScreenHeight = previewSizeInfo.heigth;
				// Drops a pending start so repeated requests launch the activity once.
				handler.removeMessages(msgStartPreview);
				handler.obtainMessage(msgStartPreview).sendToTarget();
			} else if (previewSizeInfo.isFrontCamera) {
				handler.sendEmptyMessage(msgSwitchFrontCamera);
			}
		}
	}

	@Override
	public void onRequestStopPreview() {
		// Ignored unless the camera activity is running.
		if (PhoneStates.isStartedCamera) {
			handler.obtainMessage(msgStopPreview).sendToTarget();
		}
	}

	@Override
	public void onRequestTakePicture() {
		if (PhoneStates.isStartedCamera) {
			handler.sendEmptyMessage(msgTakePicture);
		}
	}

	@Override
	public void onTakePictureDone(CameraFrameInfo picture) {
		// do nothing
	}

	@Override
	public void onRequestStartPreviewFailed() {
		IwdsLog.e(this, "onRequestStartPreviewFailed");
	}

	@Override
	public void onRequestStopPreviewFailed() {
		IwdsLog.e(this, "onRequestStopPreviewFailed");
	}

	@Override
	public void onRequestTakePictureFailed() {
		// do nothing
	}

	@Override
	public void onObjectArrived(CameraFrameInfo frame) {
		// do nothing
	}

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected) {
		// do nothing

	}

	@Override
	public void onChannelAvailable(boolean isAvailable) {
		if (isAvailable) {
			channelAvaiable = true;
			Intent i = new Intent(
					"com.solvodor.watchmanager.remotecamera.CHANNELAVAILABLE");
			sendBroadcast(i);
		} else {
			channelAvaiable = false;
			Intent i = new Intent(channelUnavailableAction);
			sendBroadcast(i);
		}
	}

	/**
	 * Starts true so the first frame can go out. It is cleared after each send and set again by
	 * any send result, success or failure.
	 */
	private volatile boolean sendReady = true;

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {
		sendReady = true;

	}

	private int receivedCommand = 0;
	private byte[] pictureData = null;

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (serviceAction.equals(action)) {
				// A missing extra yields 0, which matches no case.
				receivedCommand = intent.getIntExtra(toServiceKey, 0);
				switch (receivedCommand) {
				case 4:// camera stopped
					handler.obtainMessage(msgForceStopPreview).sendToTarget();
					break;
				case stateTakePictureFailed:// taking picture failed
					handler.sendEmptyMessage(msgTakePictureFailed);
					break;
				case 5:// picture taken
					// The picture bytes travel in the broadcast and wait in pictureData until the
					// handler forwards them.
					pictureData = intent.getByteArrayExtra("picture_data_bytes");
					handler.sendEmptyMessage(msgPictureDone);
					break;
				// Lock-screen (17) and exit (16) codes are relayed to the watch through the
				// handler.
				case RemoteCameraTransactorModel.MSG_WATCT_LOCK_SCREEN:
					handler.sendEmptyMessage(RemoteCameraTransactorModel.MSG_WATCT_LOCK_SCREEN);
					break;
				case RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA:
					handler.sendEmptyMessage(RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
					break;
				default:
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Read by onRequestStartPreview to refuse starts while the screen is off.
				screenOn = false;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
			}
		}
	};
}
