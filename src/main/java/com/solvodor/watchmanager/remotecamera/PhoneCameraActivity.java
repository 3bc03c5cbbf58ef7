/*
 * Runs the phone camera for a remote client that a service controls through broadcasts. Commands
 * to stop, switch camera or take a picture reach the command receiver, which turns them into
 * mHandler messages on the main thread; status, errors and captured JPEG bytes go back the same
 * way as broadcasts on cameraServiceAction. Preview frames are sampled into PreviewFrameQueue, and
 * a background CompressRunnable turns them into rotated JPEGs sized for the watch screen. The
 * volatile cameraRunning flag links the activity lifecycle to that thread's loop. The close paths
 * (back, home, pause, channel loss, camera open failure) tell the service and end in stopCameraMsg
 * or finish().
 */
package com.solvodor.watchmanager.remotecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class PhoneCameraActivity extends Activity implements
		Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback,
		SurfaceHolder.Callback, MyHomeKey.OnHomePressedListener {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	/**
	 * What mHandler switches on; receivers, lifecycle callbacks and camera callbacks post them so
	 * the work runs on the main thread.
	 */
	private final int stopCameraMsg = 2;
	private final int switchCameraMsg = 3;
	private final int takePictureMsg = 4;
	private final int stopServiceMsg = 5;
	private final int captureFailedMsg = 6;
	private final int sendPictureMsg = 7;

	/**
	 * extraKeyStopCamera carries the service's command (1 stop, 2 switch, 3 capture);
	 * extraKeyToService carries the status this activity reports back.
	 */
	private final String extraKeyStopCamera = "KEY_RCBM_STOP_CAMERA";
	private final String extraKeyToService = "KEY_RCBM_TO_SERVICE";
	/**
	 * Both channel actions are handled by ChannelReceiver; channelavailable is public so other
	 * classes can use the same string.
	 */
	private final String channelUnavailableAction = "com.solvodor.watchmanager.remotecamera.CHANNELUNAVAILABLE";
	private final String cameraServiceAction = "com.solvodor.watchmanager.remote_camera.Phone_Camera_Service";

	public static final String channelavailable = "com.solvodor.watchmanager.remotecamera.CHANNELAVAILABLE";
	private final String logTag = "ttt";

	/**
	 * stateSend and stateError go out by name for picture delivery and capture failure; the stop
	 * paths put the literal 0x04 in the same extra.
	 */
	private final int stateIdle = 0x00;
	private final int stateStart = 0x01;
	private final int stateStop = 0x02;
	private final int stateSwitch = 0x03;
	private final int stateCapture = 0x04;
	private final int stateSend = 0x05;
	private final int stateError = 0x06;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera = null;
	/**
	 * Start at 320x240; configureAndStartPreview stretches the longer side to match the chosen
	 * preview's aspect ratio.
	 */
	private int previewWidth = 320;
	private int previewHeight = 240;
	/**
	 * Starts at 0; each switch steps cameraId on from this value and stores the result back.
	 */
	private int lastCameraId;
	private Camera.Parameters cameraParameters = null;
	private int cameraId;
	private int defaultCameraId;
	private int cameraCount;
	private int displayRotation = 0;

	private OrientationEventListener orientationListener;
	/**
	 * serviceNotified keeps onPause from sending its exit broadcasts twice. backPressed tells the
	 * next onPause that a stopServiceMsg is already queued, so it skips its own notice and stop
	 * message.
	 */
	private boolean serviceNotified = false;
	private boolean backPressed = false;

	private String savedPicturePath = "";
	private BroadcastReceiver stopReceiver;

	private ChannelReceiver channelReceiver;
	private CompressRunnable compressRunnable;
	/**
	 * Volatile because the main thread clears it while CompressRunnable reads it on its own thread
	 * to leave its loop.
	 */
	private volatile boolean cameraRunning = false;
	/**
	 * Set once the first preview frame arrives; until then keys are swallowed and home presses do
	 * not finish the activity.
	 */
	private boolean previewReady = false;

	/**
	 * captureTimeMillis is stamped just before takePicture and passed to saveJpegPicture;
	 * frameCounter counts preview frames between samples.
	 */
	private long captureTimeMillis = 0;
	private int frameCounter = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Nulling stopReceiver after unregistering makes a second stop message skip the call,
			// which would otherwise throw IllegalArgumentException.
			case stopCameraMsg:
				if (stopReceiver != null) {
					unregisterReceiver(stopReceiver);
					stopReceiver = null;
				}

				orientationListener.disable();

				PhoneStates.isStartedCamera = false;
				cameraRunning = false;
				finish();
				break;
			// The open camera is fully released before Camera.open is called for the next id.
			case switchCameraMsg:
				if (camera != null) {

					try {
						camera.setPreviewDisplay(null);
					} catch (IOException e) {
						e.printStackTrace();
					}
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}

				// Cycles through the cameras: with two cameras, 0 becomes 1 and 1 becomes 0.
				cameraId = (lastCameraId + 1) % cameraCount;
				camera = Camera.open(cameraId);
				lastCameraId = cameraId;

				// camera is already open here, so this only configures it and restarts the
				// preview.
				configureAndStartPreview();
				break;
			case takePictureMsg:
				// With no free storage the service gets stateError and no picture is taken.
				if (!CameraUtils.checkSpace()) {
					showToast(getResources().getString(R.string.no_storage));
					mHandler.sendEmptyMessage(captureFailedMsg);
				}

				else {
					// Applies the rotation last reported by the orientation listener so the JPEG
					// matches how the phone is held.
					CameraUtils.setRotationParameter(cameraParameters,
							cameraId, displayRotation);
					camera.setParameters(cameraParameters);
					captureTimeMillis = System.currentTimeMillis();
					try {
						// Only the JPEG callback is given, so the result arrives in
						// onPictureTaken.
						camera.takePicture(null, null, null,
								PhoneCameraActivity.this);
					} catch (RuntimeException err) {
						IwdsLog.e(logTag, "fail to capture!! ---> " + err);

						showToast(getResources().getString(
								R.string.take_picture_fail));

						mHandler.sendEmptyMessage(captureFailedMsg);
						configureAndStartPreview();
					}

				}

				break;
			case stopServiceMsg:
				// Sends 0x04 to the service first, then queues stopCameraMsg, so the broadcast
				// goes out before finish().
				Intent toService = new Intent(cameraServiceAction);
				toService.setPackage(getPackageName());
				toService.putExtra(extraKeyToService, 0x04);
				sendBroadcast(toService);

				mHandler.obtainMessage(stopCameraMsg).sendToTarget();
				break;
			case captureFailedMsg:
				Intent fail = new Intent(cameraServiceAction);
				fail.setPackage(getPackageName());
				fail.putExtra(extraKeyToService, stateError);
				sendBroadcast(fail);

				break;
			// Reads pictureBytes at handling time; onPictureTaken sets it before posting this
			// message.
			case sendPictureMsg:
				Intent i = new Intent(cameraServiceAction);
				i.setPackage(getPackageName());
				i.putExtra(extraKeyToService, stateSend);
				i.putExtra("picture_data_bytes", pictureBytes);
				sendBroadcast(i);
				break;
			}
		}
	};

	private int receivedStopCode = 0;
	byte[] pictureBytes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_camera);

		// Without a channel the activity ends before any receiver is registered; the null check in
		// onDestroy covers this path.
		if (!PhoneCameraService.channelAvaiable) {
			finish();
			return;
		}

		// The flag must be true before the thread starts, since CompressRunnable exits as soon as
		// it sees it false.
		if (cameraRunning == false) {
			cameraRunning = true;
			if (compressRunnable == null)
				compressRunnable = new CompressRunnable();

			new Thread(compressRunnable).start();
		}

		serviceNotified = false;

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView_remote_camera);

		// Rounds the raw sensor angle into displayRotation, which picture rotation and frame
		// compression both read.
		orientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {
				displayRotation = CameraUtils.roundOrientation(orientation,
						displayRotation);
			}
		};

		orientationListener.enable();
		stopReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any code other than 1, 2 or 3 is ignored.
				receivedStopCode = intent.getIntExtra(extraKeyStopCamera, 0);
				switch (receivedStopCode) {
				default:
					break;
				case 0x01:
					IwdsLog.d(logTag,
							"received broadcast from service to stop camera ... ");
					mHandler.obtainMessage(stopCameraMsg).sendToTarget();
					break;
				case 0x02:
					IwdsLog.d(logTag,
							"received broadcast from service to switch camera ... ");
					mHandler.sendEmptyMessage(switchCameraMsg);
					break;
				case 0x03:
					IwdsLog.d(logTag,
							"received broadcast from service to take picture ... ");
					mHandler.sendEmptyMessage(takePictureMsg);
					break;
				}
			}
		};

		// Only senders holding PhoneCameraService.COMMAND_PERMISSION can deliver commands to this
		// receiver.
		registerReceiver(stopReceiver, new IntentFilter(cameraServiceAction),
				PhoneCameraService.COMMAND_PERMISSION, null);

		// Picks a back-facing camera; if there are several the last one wins, and if there are
		// none defaultCameraId stays 0.
		cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				defaultCameraId = i;
				cameraId = defaultCameraId;
			}
		}

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on older devices; newer platforms ignore the
		// setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		PhoneStates.isStartedCamera = true;

		// The null check keeps the channel receiver from being registered twice.
		if (channelReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(channelUnavailableAction);
			filter.addAction(channelavailable);
			channelReceiver = new ChannelReceiver();
			registerReceiver(channelReceiver, filter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed and ignored until previewReady is true.
		if (previewReady == false)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	private MyHomeKey homeKeyWatcher;

	@Override
	protected void onResume() {
		super.onResume();
		// A new watcher is built on each resume; onPause detaches the listener again.
		homeKeyWatcher = new MyHomeKey(PhoneCameraActivity.this);
		homeKeyWatcher.setOnHomePressedListener(PhoneCameraActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (channelReceiver != null)
			unregisterReceiver(channelReceiver);
	}

	@Override
	protected void onPause() {
		// Clearing the flag first lets the compress thread end its loop while the camera is
		// released.
		cameraRunning = false;
		if (homeKeyWatcher != null)
			homeKeyWatcher.setOnHomePressedListener(null);

		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}

		// On the back or shutdown path a stop is already queued, so only the flag is reset.
		if (backPressed == true)
			backPressed = false;
		else {
			if (serviceNotified == false) {
				// Sends the watch-exit message and 0x04 once, then always queues stopCameraMsg to
				// finish.
				Intent toService = new Intent(cameraServiceAction);
				toService.setPackage(getPackageName());
				toService.putExtra(extraKeyToService, RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
				sendBroadcast(toService);
				serviceNotified = true;

				Intent i = new Intent(cameraServiceAction);
				i.setPackage(getPackageName());
				i.putExtra(extraKeyToService, 0x04);
				sendBroadcast(i);
			}

			mHandler.obtainMessage(stopCameraMsg).sendToTarget();
		}
		super.onPause();
	}

	/**
	 * Returns {widthPixels, heightPixels} of the default display.
	 */
	public int[] getScreenPixels() {
		int pixels[] = { 0, 0 };
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pixels[0] = dm.widthPixels;
		pixels[1] = dm.heightPixels;
		return pixels;
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(PhoneCameraActivity.this, msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * super is not called; the activity ends through stopServiceMsg, which queues stopCameraMsg.
	 */
	@Override
	public void onBackPressed() {
		backPressed = true;
		cameraRunning = false;
		mHandler.obtainMessage(stopServiceMsg).sendToTarget();

		Intent toService = new Intent(cameraServiceAction);
		toService.setPackage(getPackageName());
		toService.putExtra(extraKeyToService, RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
		sendBroadcast(toService);
	}

	@Override
	public void onHomePressed() {
		Intent toService = new Intent(cameraServiceAction);
		toService.setPackage(getPackageName());
		toService.putExtra(extraKeyToService, RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
		sendBroadcast(toService);
		// Before the first frame the service is told, but the activity stays open.
		if (previewReady)
			finish();
	}

	@Override
	public void onHomeLongPressed() {
		Intent toService = new Intent(cameraServiceAction);
		toService.setPackage(getPackageName());
		toService.putExtra(extraKeyToService, RemoteCameraTransactorModel.MSG_WATCH_EXIT_CAMERA);
		sendBroadcast(toService);
		if (previewReady)
			finish();
	}

	/**
	 * Opens the camera when none is held, then applies parameters and starts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		configureAndStartPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// On first creation the camera is usually still null, so attaching the holder is left to
		// configureAndStartPreview.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				IwdsLog.e(logTag,
						"IOException caused by setPreviewDisplay() --> " + e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera with the surface; the next surfaceChanged reopens it through
		// configureAndStartPreview.
		if (camera != null) {
			camera.autoFocus(null);

			camera.setPreviewCallback(null);
			camera.stopPreview();
			try {
				camera.setPreviewDisplay(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Losing the channel takes the same shutdown path as the back key.
		if (PhoneCameraService.channelAvaiable == false) {
			backPressed = true;
			cameraRunning = false;
			mHandler.obtainMessage(stopServiceMsg).sendToTarget();
		} else {
			int samplingRate = PreviewFrameQueue.getSamplingrate();
			// The sampling rate is set from the camera parameters the first time it reads as 0 or
			// below.
			if (samplingRate <= 0 && cameraParameters != null) {
				PreviewFrameQueue.setSamplingrate(cameraParameters);
			}

			// With a rate of 3, frames 3, 6, 9 and so on are queued; the counter goes back to 0
			// after each one.
			frameCounter++;
			if (frameCounter % PreviewFrameQueue.getSamplingrate() == 0) {
				frameCounter = 0;
				PreviewFrameQueue.enqueueSourceQueue(data);
			}

			previewReady = true;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The full-size JPEG is saved first with its EXIF orientation; a null path means the save
		// failed.
		int orientation = Exif.getOrientation(data);
		savedPicturePath = CameraUtils.saveJpegPicture(getBaseContext(), data,
				captureTimeMillis, cameraParameters.getPictureSize().width,
				cameraParameters.getPictureSize().height, orientation);

		if (savedPicturePath != null) {

			// A scaled-down, rotated copy is recompressed at quality 85 for sending, and the
			// Bitmap is recycled at once.
			Bitmap b = CameraUtils.rotateBitmap(CameraUtils.makeBitmap(data,
					50 * 1024), orientation);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			b.recycle();

			pictureBytes = baos.toByteArray();
			IwdsLog.d(logTag, "the picture which will be send is "
					+ pictureBytes.length / 1024 + "KB, "
					+ PhoneStates.watchScreenHeight + "x"
					+ PhoneStates.wathcScreenWidth * 3 / 4);
			mHandler.sendEmptyMessage(sendPictureMsg);
			// The camera stops previewing after takePicture, so the preview is restarted on both
			// outcomes.
			configureAndStartPreview();
		} else {
			mHandler.sendEmptyMessage(captureFailedMsg);
			configureAndStartPreview();
		}
	}

	private void configureAndStartPreview() {
		// Falls back to the highest camera index; if that fails too, the same shutdown as the back
		// key runs.
		if (camera == null) {
			try {
				camera = Camera.open(defaultCameraId);
			} catch (RuntimeException e) {
				e.printStackTrace();
				try {
					camera = Camera.open(Camera.getNumberOfCameras() - 1);
				} catch (RuntimeException e2) {
					backPressed = true;
					cameraRunning = false;
					mHandler.obtainMessage(stopServiceMsg).sendToTarget();
					e2.printStackTrace();
					return;
				}
			}
		}

		cameraParameters = camera.getParameters();
		cameraParameters.setPictureFormat(ImageFormat.JPEG);

		List<Camera.Size> preview_size = cameraParameters.getSupportedPreviewSizes();
		for (Camera.Size size : preview_size)
			IwdsLog.d(logTag, "preview_size [" + size.width + ", " + size.height
					+ "]");

		// setPreviewSize.
		Camera.Size previewSize = CameraUtils.getCurrentScreenSize(getBaseContext(),
				preview_size, 1);
		if (previewSize != null) {
			cameraParameters.setPreviewSize(previewSize.width,
					previewSize.height);
			IwdsLog.d(logTag, "--------------preview_size [" + previewSize.width
					+ ", " + previewSize.height + "]");

			// keep the stored preview dimensions at the preview's aspect ratio.

			double ratio = (double) Math.max(previewSize.height,
					previewSize.width) / Math.min(previewSize.height,
					previewSize.width);
			// For a 1280x720 preview the ratio is 1.777..., and since 240 < 320, previewWidth
			// becomes (int)(1.777... * 240) = 426.
			if (previewHeight > previewWidth) {
				previewHeight = (int) (ratio * previewWidth);
			} else {
				previewWidth = (int) (ratio * previewHeight);
			}
		}

		// setPictureSize.
		Camera.Size pictureSize = CameraUtils.getCameraMaxPictureSize(cameraParameters
				.getSupportedPictureSizes());
		if (pictureSize != null)
			cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
		else
			IwdsLog.i(logTag, "setPictureSize size is null");

		// try to set the focus to continuous-picture.
		if (CameraUtils.isSupportedFocus("continuous-picture",
				cameraParameters.getSupportedFocusModes()))
			cameraParameters.setFocusMode("continuous-picture");

		// Display orientation comes from the window's rotation and cameraId.
		int rotation = CameraUtils.getDisplayRotation((WindowManager) this
				.getBaseContext().getSystemService(WINDOW_SERVICE));
		int degree = CameraUtils.getDisplayOrientation(rotation, cameraId);
		camera.setParameters(cameraParameters);

		camera.setDisplayOrientation(degree);

		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// The callback is set after startPreview so frames reach onPreviewFrame.
		camera.startPreview();
		camera.setPreviewCallback(this);
	}

	/**
	 * Loops while cameraRunning is true and the thread is not interrupted. It takes the next
	 * source frame, compresses and rotates it for the watch screen size, and queues the result.
	 * Any exception ends the loop, and the finally block clears cameraRunning.
	 */
	private final class CompressRunnable implements Runnable {
		@Override
		public void run() {

			try {
				while (Thread.currentThread().isInterrupted() == false
						&& cameraRunning) {

					PreviewFrameQueue
							.enqueueCompressedQueue(CameraUtils
									.compressToJpegAndRotate(
											PreviewFrameQueue
													.dequeueSourceQueue(),
											CameraUtils.getRotation(cameraId,
													displayRotation),
											cameraParameters,
											PhoneStates.wathcScreenWidth,
											PhoneStates.watchScreenHeight));
				}

			} catch (Exception ee) {
				IwdsLog.e(logTag, "CompressRunnable.run{} ---> " + ee);
			} finally {

				cameraRunning = false;
			}
		}
	}

	/**
	 * When the channel goes, previewReady is set true so keys and home presses are no longer held
	 * back, then the activity finishes. When it returns, keys are swallowed again until the next
	 * frame arrives.
	 */
	private final class ChannelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (channelUnavailableAction.equals(action)) {
				previewReady = true;
				finish();
			} else if (channelavailable.equals(action)) {
				previewReady = false;
			}
		}
	}
}
