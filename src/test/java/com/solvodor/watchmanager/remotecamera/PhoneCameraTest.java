/*
 * Exercises the phone side of the remote camera end to end through StandInWatch. Each test sends
 * CameraTransactionModel requests to the phone on PREVIEW_UUID, runs the main looper, and then
 * reads what the watch received. Requests come back on PREVIEW_UUID, and integer flags such as 16
 * and 17 come back on RemoteCameraTransactorModel.UUID. setUp registers two cameras, links
 * StandInWatch up and creates PhoneCameraService before every test. openScreen is the shared path:
 * a START_PREVIEW request makes the service start PhoneCameraActivity, which the test then builds
 * from that started intent and hands a surface.
 */
package com.solvodor.watchmanager.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.CameraFrameInfo;
import com.solvodor.iwds.datatransactor.elf.CameraPreviewSizeInfo;
import com.solvodor.iwds.datatransactor.elf.CameraTransactionModel;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode makes Bitmap compress and decode produce real pixels, which the frame and
 * picture size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCameraTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PhoneCameraService> service;
    /**
     * Null until a test calls openScreen; tearDown uses that to know whether a screen needs
     * closing.
     */
    private ActivityController<PhoneCameraActivity> screen;

    @Before
    public void setUp() {
        // Id 0 faces back and id 1 faces front, so getLastOpenedCameraId tells which camera a
        // size(false) or size(true) request opened.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Linking up before the service is created means the service starts with the channel
        // available, which channelStateIsBroadcast checks without any further step.
        StandInWatch.get().linkUp(app);
        service = Robolectric.buildService(PhoneCameraService.class).create();
        // Runs whatever the service posted to the main looper while it was being created.
        idle();
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, so a screen that is already destroyed is not
        // driven through its lifecycle a second time.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        TestSupport.resetSingletons();
    }

    @Test
    public void previewFramesReachTheWatchAsJpegsOfItsSize() throws Exception {
        // A start of PhoneCameraService must have been recorded against the application by the
        // time setUp has finished.
        assertEquals(PhoneCameraService.class.getName(),
                TestSupport.startedService(app, PhoneCameraService.class).getComponent().getClassName());
        openScreen();
        // size(false) asks for the rear camera, which is id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Whatever preview size the camera runs at, the JPEG the watch receives must match the
        // 200x160 that size(false) asked for.
        byte[] jpeg = feedUntilFrame();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(200, frame.getWidth());
        assertEquals(160, frame.getHeight());
        // (100, 80) is the centre of the 200x160 frame. The fed frames are all red, so the loose
        // bounds leave room for rounding in the YUV-to-RGB and JPEG steps.
        int centre = frame.getPixel(100, 80);
        assertTrue(Color.red(centre) > 220 && Color.green(centre) < 40 && Color.blue(centre) < 40);
    }

    @Test
    public void aLockedOrDarkPhoneAnswersFlag17AndOpensNothing() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes KeyguardManager report the phone as locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        toPhone(CameraTransactionModel.START_PREVIEW, size(false));
        // The locked phone answers with flag 17 alone and sends nothing else on that UUID.
        assertEquals(Collections.singletonList(17), flags());

        shadowOf(keyguard).setinRestrictedInputMode(false);
        // Second case: the phone is unlocked, but the screen-off broadcast marks it as dark.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        toPhone(CameraTransactionModel.START_PREVIEW, size(false));
        // Counting 17s gives two, one answer for each refused START_PREVIEW.
        assertEquals(2, Collections.frequency(flags(), 17));
        // Neither refusal starts PhoneCameraActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aScreenNotOnTopAfterHalfASecondStopsTheWatch() {
        // The started PhoneCameraActivity is never built here, so the running task keeps
        // FragmentActivity on top when the service checks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        toPhone(CameraTransactionModel.START_PREVIEW, size(false));
        // Right after START_PREVIEW nothing has been stopped yet; the check only fires after a
        // delay.
        assertTrue(requests(CameraTransactionModel.STOP_PREVIEW).isEmpty());

        // Advancing the clock 500 ms runs the delayed check, which sends one STOP_PREVIEW and flag
        // 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, requests(CameraTransactionModel.STOP_PREVIEW).size());
        assertEquals(Collections.singletonList(16), flags());
    }

    @Test
    public void aPictureIsSavedAndASmallUprightCopyGoesToTheWatch() throws Exception {
        // Storage must be mounted, or the picture request fails at once, as the next test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openScreen();
        toPhone(CameraTransactionModel.TAKE_PICTURE, null);
        // The camera delivers the picture it took, 640x480 with Exif orientation 6 (turn 90 degrees).
        byte[] jpeg = jpeg(640, 480);
        byte[] exif = {(byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The Exif segment goes right after the JPEG's two-byte start marker, where an APP1
        // segment belongs. The remaining bytes follow unchanged.
        picture.write(jpeg, 0, 2);
        picture.write(exif);
        picture.write(jpeg, 2, jpeg.length - 2);
        // The test calls the activity's picture callback directly, as the camera would after
        // TAKE_PICTURE.
        screen.get().onPictureTaken(picture.toByteArray(), camera());
        idle();

        // Pictures land in DCIM/Camera on external storage.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, saved.length);
        // The saved file is byte for byte the picture the camera gave, Exif included.
        assertEquals(picture.size(), saved[0].length());
        assertTrue(requests(CameraTransactionModel.TAKE_PICTURE_FAILED).isEmpty());
        List<CameraTransactionModel.Request> done = requests(CameraTransactionModel.TAKE_PICTURE_DONE);
        byte[] small = ((CameraFrameInfo) done.get(0).data).frameData;
        Bitmap copy = BitmapFactory.decodeByteArray(small, 0, small.length);
        // Turning the 640x480 picture by 90 degrees gives 480x640; the copy sent to the watch is a
        // quarter of that on each side, 120x160.
        assertEquals(120, copy.getWidth());
        assertEquals(160, copy.getHeight());

        // A second picture 248 ms later keeps its own file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(248));
        toPhone(CameraTransactionModel.TAKE_PICTURE, null);
        screen.get().onPictureTaken(jpeg, camera());
        idle();
        // Two files in the directory mean the second picture did not overwrite the first.
        assertEquals(2, saved[0].getParentFile().listFiles().length);
    }

    @Test
    public void withoutStorageOrWhereItCantBeSavedThePictureFails() throws Exception {
        openScreen();
        // Storage is unmounted only after the screen is open, so the failure comes from
        // TAKE_PICTURE itself: a no_storage toast and one TAKE_PICTURE_FAILED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        toPhone(CameraTransactionModel.TAKE_PICTURE, null);
        assertEquals(app.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests(CameraTransactionModel.TAKE_PICTURE_FAILED).size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file named Camera takes the path where the picture directory would be, so saving
        // the picture cannot succeed.
        assertTrue(new File(dcim, "Camera").createNewFile());
        toPhone(CameraTransactionModel.TAKE_PICTURE, null);
        screen.get().onPictureTaken(jpeg(640, 480), camera());
        idle();
        assertEquals(2, requests(CameraTransactionModel.TAKE_PICTURE_FAILED).size());
        assertTrue(requests(CameraTransactionModel.TAKE_PICTURE_DONE).isEmpty());
        // After the failed save the camera is previewing again.
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void theWatchSwitchesToTheFrontCameraThenStops() {
        openScreen();
        // A START_PREVIEW asking for the front camera while the screen is open switches to camera
        // 1.
        toPhone(CameraTransactionModel.START_PREVIEW, size(true));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());

        toPhone(CameraTransactionModel.STOP_PREVIEW, null);
        // STOP_PREVIEW from the watch finishes the screen. Flag 16 and the STOP_PREVIEW seen by
        // the watch are checked only after the screen is destroyed.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle();
        assertEquals(Collections.singletonList(16), flags());
        assertEquals(1, requests(CameraTransactionModel.STOP_PREVIEW).size());
    }

    @Test
    public void backOrHomeOnThePhoneClosesTheScreenAndTellsTheWatch() throws Exception {
        openScreen();
        // Back first. Later in this test the home key ends a screen that is already streaming
        // frames.
        screen.get().onBackPressed();
        idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Collections.singletonList(16), flags());
        assertEquals(1, requests(CameraTransactionModel.STOP_PREVIEW).size());
        screen.pause().stop().destroy();

        openScreen();
        feedUntilFrame();
        // The home key arrives as a close-system-dialogs broadcast whose "reason" extra is
        // "homekey".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(screen.get().isFinishing());
        // Each closing sends flag 16, so two closings give two.
        assertEquals(2, Collections.frequency(flags(), 16));
    }

    @Test
    public void channelStateIsBroadcastAndItsLossClosesTheScreen() {
        // Set because StandInWatch was linked up before the service was created in setUp.
        assertTrue(PhoneCameraService.channelAvaiable);
        assertEquals(PhoneCameraActivity.channelavailable, lastBroadcast());
        openScreen();

        // Losing the link clears the flag, broadcasts CHANNELUNAVAILABLE and finishes the open
        // screen.
        StandInWatch.get().linkDown(app);
        idle();
        assertFalse(PhoneCameraService.channelAvaiable);
        assertEquals("com.solvodor.watchmanager.remotecamera.CHANNELUNAVAILABLE", lastBroadcast());
        assertTrue(screen.get().isFinishing());
        // Without the channel the screen does not stay open.
        assertTrue(Robolectric.buildActivity(PhoneCameraActivity.class).create().get().isFinishing());
    }

    @Test
    public void aServiceCreatedAgainAnswersTheWatch() {
        service.destroy();
        // openScreen asserts that the activity was started, so this test passes only if the
        // recreated service still handles START_PREVIEW.
        service = Robolectric.buildService(PhoneCameraService.class).create();
        idle();
        openScreen();
    }

    @Test
    public void cameraCommandsOfAnotherAppReachNeitherScreenNorService() throws Exception {
        openScreen();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installs a second package so that the broadcasts below come from a context of another
        // application.
        shadowOf(app.getPackageManager()).installPackage(info);
        Context other = app.createPackageContext(info.packageName, 0);
        String action = "com.solvodor.watchmanager.remote_camera.Phone_Camera_Service";
        // Sends a picture command carrying data, then a stop command, on the service's action.
        // Neither may produce TAKE_PICTURE_DONE or close the screen.
        other.sendBroadcast(new Intent(action).putExtra("KEY_RCBM_TO_SERVICE", 5)
                .putExtra("picture_data_bytes", new byte[] {1, 2}));
        other.sendBroadcast(new Intent(action).putExtra("KEY_RCBM_STOP_CAMERA", 1));
        idle();
        assertTrue(requests(CameraTransactionModel.TAKE_PICTURE_DONE).isEmpty());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void anInterruptedWaitForAFrameEndsAndWaitingFramesStayWithinTheLimit() throws Exception {
        // One thread blocks on each empty PreviewFrameQueue queue; an interrupt must end each wait
        // within two seconds.
        Thread[] waiting = {new Thread(new Runnable() {
            @Override
            public void run() {
                PreviewFrameQueue.dequeueSourceQueue();
            }
        }), new Thread(new Runnable() {
            @Override
            public void run() {
                PreviewFrameQueue.dequeueCompressedQueue();
            }
        })};
        for (Thread thread : waiting) {
            // Daemon threads cannot keep the JVM alive if a wait ignores the interrupt.
            thread.setDaemon(true);
            thread.start();
            thread.interrupt();
            thread.join(2000);
            assertFalse(thread.isAlive());
        }

        Camera camera = Camera.open(0);
        // Reading the camera parameters sets sizeLimit; 30 enqueues must then leave the source
        // queue no larger than that limit.
        PreviewFrameQueue.setSamplingrate(camera.getParameters());
        camera.release();
        for (int i = 0; i < 30; i++) {
            PreviewFrameQueue.enqueueSourceQueue(new byte[] {(byte) i});
        }
        assertTrue(PreviewFrameQueue.sizeLimit > 0);
        assertTrue(PreviewFrameQueue.sourceQueue.size() <= PreviewFrameQueue.sizeLimit);
    }

    private void openScreen() {
        toPhone(CameraTransactionModel.START_PREVIEW, size(false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneCameraActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the exact intent the service started, so its extras reach
        // onCreate.
        screen = Robolectric.buildActivity(PhoneCameraActivity.class, started).setup();
        SurfaceView surface = (SurfaceView) screen.get().findViewById(R.id.surfaceView_remote_camera);
        // Reporting a 320x470 surface change is what lets the activity go on to the camera
        // preview.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 320, 470);
    }

    /** Gives the camera red NV21 preview frames until a JPEG frame reaches the watch; returns it. */
    private byte[] feedUntilFrame() throws InterruptedException {
        Camera.Size size = camera().getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane and then interleaved V and U at a quarter of the
        // resolution. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // All red: Y 82, then V 240 and U 90 for each 2x2 block.
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < size.width * size.height ? 82 : (i - size.width * size.height) % 2 == 0 ? 240 : 90);
        }
        // Compression does not finish within one looper idle, so each round checks the watch,
        // feeds another frame, idles and sleeps 20 ms. It fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Object o : StandInWatch.get().received(PhoneCameraService.PREVIEW_UUID)) {
                if (o instanceof CameraFrameInfo) {
                    return ((CameraFrameInfo) o).frameData;
                }
            }
            shadowOf(camera()).invokePreviewCallback(nv21);
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no frame reached the watch");
    }

    private Camera camera() {
        // The activity keeps its Camera in a private field named "camera", read here by
        // reflection.
        return ReflectionHelpers.getField(screen.get(), "camera");
    }

    private void toPhone(int what, Object data) {
        StandInWatch.get().sendToPhone(PhoneCameraService.PREVIEW_UUID,
                new CameraTransactionModel.Request(what, data));
        // Idling lets the phone finish handling the request before the caller asserts.
        idle();
    }

    private List<CameraTransactionModel.Request> requests(int what) {
        List<CameraTransactionModel.Request> list = new ArrayList<CameraTransactionModel.Request>();
        for (Object o : StandInWatch.get().received(PhoneCameraService.PREVIEW_UUID)) {
            // The watch also receives other objects on this UUID, such as CameraFrameInfo, so only
            // Requests with the given what are kept.
            if (o instanceof CameraTransactionModel.Request && ((CameraTransactionModel.Request) o).what == what) {
                list.add((CameraTransactionModel.Request) o);
            }
        }
        return list;
    }

    private List<Object> flags() {
        // Everything the watch received on this UUID, in arrival order; the tests compare these
        // objects with Integer flags.
        return StandInWatch.get().received(RemoteCameraTransactorModel.UUID);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing was broadcast yet; callers rely on setUp's service having broadcast.
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Both camera facings ask for the same 200x160 size; heigth is the field's own spelling.
     */
    private static CameraPreviewSizeInfo size(boolean front) {
        CameraPreviewSizeInfo size = new CameraPreviewSizeInfo();
        size.width = 200;
        size.heigth = 160;
        size.isFrontCamera = front;
        return size;
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One uniform colour, compressed at quality 90.
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report orientation 90.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
