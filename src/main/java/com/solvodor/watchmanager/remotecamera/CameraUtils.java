package com.solvodor.watchmanager.remotecamera;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.solvodor.iwds.utils.IwdsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera helpers of the remote camera screen: storage, rotation, sizes, and the JPEG work.
 */
@SuppressWarnings("deprecation")
public class CameraUtils {
	private static final String TAG = "CameraUtils";
	/** Below this much free external storage no picture is taken. */
	private static final long LOW_STORAGE_BYTES = 10L * 1024 * 1024;
	/**
	 * Degrees past the 45° midpoint the sensor must go before the rounded orientation moves on.
	 */
	private static final int ORIENTATION_HYSTERESIS = 5;
	/**
	 * JPEG quality, 0 to 100, of the frames made for the watch.
	 */
	private static final int FRAME_JPEG_QUALITY = 80;

	/** True when external storage is mounted and has room for a picture. */
	public static boolean checkSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return false;
		// Strictly more than 10 MB usable is needed.
		return Environment.getExternalStorageDirectory().getUsableSpace() > LOW_STORAGE_BYTES;
	}

	/** Degrees the picture of cameraId must turn for a phone held at orientation (0-359). */
	public static int getRotation(int cameraId, int orientation) {
		// An unknown orientation, as with the phone lying flat, turns the picture 0.
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// The front camera is mirrored, so the phone's turn is subtracted: sensor 270 at 90 gives
		// 180; the back camera adds: sensor 90 at 90 gives 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			return (info.orientation - orientation + 360) % 360;
		return (info.orientation + orientation) % 360;
	}

	public static void setRotationParameter(Camera.Parameters parameters,
			int cameraId, int orientation) {
		parameters.setRotation(getRotation(cameraId, orientation));
	}

	/** The sensor's orientation rounded to 0/90/180/270, kept at current until it moves well past a boundary. */
	public static int roundOrientation(int orientation, int current) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return current;
		// Distance around the circle: 350 against 0 is 10, not 350.
		int dist = Math.abs(orientation - current);
		dist = Math.min(dist, 360 - dist);
		// Within 50° of current, current stays: from 0, a reading of 49 stays 0 and 50 becomes 90.
		if (dist < 45 + ORIENTATION_HYSTERESIS)
			return current;
		// Nearest multiple of 90; 350 gives 395 / 90 * 90 = 360, wrapped to 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Writes the JPEG to DCIM/Camera and adds it to the media store; returns its path, or null
	 * when it can't be written.
	 */
	public static String saveJpegPicture(Context context, byte[] jpeg,
			long timeMillis, int width, int height, int orientation) {
		// Milliseconds in the name keep pictures of the same second apart; a second picture in the
		// same millisecond overwrites the file.
		String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US)
				.format(new Date(timeMillis));
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera");
		File file = new File(dir, title + ".jpg");
		FileOutputStream out = null;
		try {
			// Returns null when the folder is missing and can't be made.
			if (!dir.isDirectory() && !dir.mkdirs())
				return null;
			out = new FileOutputStream(file);
			out.write(jpeg);
		} catch (IOException e) {
			IwdsLog.e(TAG, "fail to save picture: " + e);
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				IwdsLog.e(TAG, "fail to close picture: " + e);
			}
		}

		// Reached only once the bytes are written; a media store failure is logged and the path
		// still returned.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timeMillis);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// The orientation is recorded as given; the bytes themselves are not turned.
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
		values.put(MediaStore.Images.ImageColumns.SIZE, jpeg.length);
		values.put(MediaStore.Images.ImageColumns.WIDTH, width);
		values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
		try {
			context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			IwdsLog.e(TAG, "fail to add picture to the media store: " + e);
		}
		return file.getPath();
	}

	/** Decodes the JPEG, scaled down by a power of two to at most maxPixels pixels; null if it can't. */
	public static Bitmap makeBitmap(byte[] jpeg, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; data that can't be read gives non-positive
		// ones and null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// The long product avoids int overflow; 4000x3000 with maxPixels 1,000,000 needs sample 4,
		// giving 1000x750.
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null)
			return bitmap;
		Matrix m = new Matrix();
		// Turned about the centre; createBitmap moves the result to start at 0,0, with width and
		// height swapped for 90 or 270.
		m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		// The bitmap passed in is recycled, so callers must not use it afterwards, unless
		// createBitmap handed back the same object.
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	/**
	 * Of the preview sizes that fit the screen, the one nearest its shape, the largest of near
	 * ties; null when none fits. Camera sizes are landscape, so in either orientation
	 * (Configuration.ORIENTATION_*) the screen's long side lies along their width.
	 */
	public static Camera.Size getCurrentScreenSize(Context context,
			List<Camera.Size> sizes, int orientation) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// A 1920x1080 screen gives 1.78.
		double target = (double) longSide / shortSide;
		Camera.Size best = null;
		double bestDiff = 0;
		for (Camera.Size size : sizes) {
			// Sizes larger than the screen on either side are skipped.
			if (size.width > longSide || size.height > shortSide)
				continue;
			double diff = Math.abs((double) size.width / size.height - target);
			// A shape within 0.05 of the best counts as a tie and the larger area wins it; a
			// clearly closer shape wins outright.
			if (best == null || diff < bestDiff - 0.05 || (diff <= bestDiff + 0.05
					&& size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	/** The largest picture size; null for no sizes. */
	public static Camera.Size getCameraMaxPictureSize(List<Camera.Size> sizes) {
		Camera.Size max = null;
		if (sizes != null)
			for (Camera.Size size : sizes)
				if (max == null || size.width * size.height > max.width * max.height)
					max = size;
		return max;
	}

	public static boolean isSupportedFocus(String mode, List<String> modes) {
		// A null list supports no mode.
		return modes != null && modes.contains(mode);
	}

	/** The display's rotation in degrees. */
	public static int getDisplayRotation(WindowManager windowManager) {
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** Degrees the preview of cameraId must turn to stand upright on a display at rotation. */
	public static int getDisplayOrientation(int rotation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			return (360 - (info.orientation + rotation) % 360) % 360;
		return (info.orientation - rotation + 360) % 360;
	}

	/**
	 * Turns an NV21 preview frame into a JPEG of watchWidth x watchHeight: turned by rotation
	 * degrees, cut to the watch's shape around its centre and scaled.
	 */
	public static byte[] compressToJpegAndRotate(byte[] frame, int rotation,
			Camera.Parameters parameters, int watchWidth, int watchHeight) {
		// The frame must be NV21 at the current preview size, width * height * 3 / 2 bytes for
		// even sizes.
		Camera.Size size = parameters.getPreviewSize();
		Bitmap bitmap = rotateBitmap(Bitmap.createBitmap(
				nv21ToArgb(frame, size.width, size.height), size.width,
				size.height, Bitmap.Config.ARGB_8888), rotation);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Rect src;
		// Shapes are compared by cross-multiplying in long: a frame wider than the watch loses its
		// sides, else top and bottom. 480x640 into 240x240 keeps rows 80 to 560.
		if ((long) w * watchHeight > (long) h * watchWidth) {
			int cut = (int) ((long) h * watchWidth / watchHeight);
			src = new Rect((w - cut) / 2, 0, (w + cut) / 2, h);
		} else {
			int cut = (int) ((long) w * watchHeight / watchWidth);
			src = new Rect(0, (h - cut) / 2, w, (h + cut) / 2);
		}
		Bitmap scaled = Bitmap.createBitmap(watchWidth, watchHeight,
				Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(bitmap, src, new Rect(0, 0, watchWidth,
				watchHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The full frame is recycled once drawn; only the scaled copy is compressed.
		bitmap.recycle();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, FRAME_JPEG_QUALITY, out);
		scaled.recycle();
		return out.toByteArray();
	}

	/** The colours of an NV21 frame: a Y plane, then V and U interleaved for each 2x2 block. */
	private static int[] nv21ToArgb(byte[] frame, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Each pair of rows shares one chroma row, which starts right after the width * height
			// Y plane.
			int uv = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				// Integer arithmetic scaled by 1024: each >> 10 undoes the scale and clamp keeps
				// channels in 0 to 255. Luma under 16 counts as 16.
				int l = 1192 * Math.max((frame[y * width + x] & 0xff) - 16, 0);
				// x & ~1 is the even column, so both pixels of a pair read the same V and then U.
				int v = (frame[uv + (x & ~1)] & 0xff) - 128;
				int u = (frame[uv + (x & ~1) + 1] & 0xff) - 128;
				argb[y * width + x] = 0xff000000 | clamp((l + 1634 * v) >> 10) << 16
						| clamp((l - 833 * v - 400 * u) >> 10) << 8
						| clamp((l + 2066 * u) >> 10);
			}
		}
		return argb;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}
}
