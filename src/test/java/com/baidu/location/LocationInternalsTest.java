/*
 * Robolectric tests of three internals here. StepDetector is fed synthetic accelerometer samples,
 * ServerClock takes its offset from a server time string, and RecordFile stores two longs and
 * refuses a record broken off mid-write. walk drives the pedometer in real time, so those tests
 * take seconds, and the step-count bound is wide.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.solvodor.watchmanager.TestSupport;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocationInternalsTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** Starts a pedometer on the phone's accelerometer, feeds it z samples for a while, stops it. */
    private static StepDetector walk(long millis, long stepEvery, long stillFrom) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        StepDetector pedometer = new StepDetector(app);
        // The count is -1 before start, and the test pins that down.
        assertEquals(-1, pedometer.getStepCount());
        pedometer.start();
        long start = System.currentTimeMillis();
        // now is elapsed wall time, so samples arrive about every 20 ms on the real clock. With
        // stepEvery 600, each 120 ms jolt spans about six samples.
        for (long now = 0; now < millis; now = System.currentTimeMillis() - start) {
            // A footfall: a jolt of 6 m/s² over gravity for the first 120 ms of each step.
            float z = stepEvery > 0 && now < stillFrom && now % stepEvery < 120 ? 15.8f : 9.8f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).build());
            Thread.sleep(20);
        }
        pedometer.stop();
        return pedometer;
    }

    @Test
    public void thePedometerCountsTheFootfallsAfterItsWarmUp() throws Exception {
        // Six footfalls; the first falls in the warm-up.
        int steps = walk(3600, 600, 3600).getStepCount();
        // The footfalls fall at 0, 600, … 3000 ms. The range 3 to 6 leaves room for sleep timing
        // drift.
        assertTrue("steps " + steps, steps >= 3 && steps <= 6);
    }

    @Test
    public void aPhoneLyingStillCountsNoSteps() throws Exception {
        // stepEvery 0 makes every sample 9.8, which is gravity alone.
        assertEquals(0, walk(1500, 0, 0).getStepCount());
    }

    @Test
    public void aPhoneThatWalkedAndThenLiesStillIsStillAgain() throws Exception {
        // Steps stop at 2500 ms, which leaves 3 s of still samples before stop. motionState is
        // expected to be back to 0.
        assertEquals(0, walk(5500, 600, 2500).motionState);
    }

    private static String serverTime(long offset) {
        // Formats phone time plus the offset in the same seconds-only pattern the server sends.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    @Test
    public void theClockOffsetIsTheServerTimeLessThePhoneTime() {
        ServerClock clock = ServerClock.getInstance();
        clock.markRequest();
        // Dropping the milliseconds costs 0 to 999 ms. The assertion is therefore centred on
        // 3600000 − 500 with 600 either side, which accepts 3598900 to 3600100.
        clock.setServerTime(serverTime(3600000L));
        // The server sends whole seconds.
        assertEquals(3600000L - 500, clock.offset, 600);
        // The offset is taken once.
        clock.markRequest();
        clock.setServerTime(serverTime(7200000L));
        assertEquals(3600000L - 500, clock.offset, 600);
    }

    @Test
    public void aReplyWithoutARequestMarkOrWithAnUnreadableTimeIsIgnored() {
        ServerClock clock = ServerClock.getInstance();
        // No markRequest comes before this reply, so the offset stays 0.
        clock.setServerTime(serverTime(3600000L));
        assertEquals(0L, clock.offset);
        clock.markRequest();
        // After a mark, a time that cannot be parsed still leaves the offset at 0.
        clock.setServerTime("yesterday");
        assertEquals(0L, clock.offset);
    }

    @Test
    public void theRecordFileKeepsItsTwoValuesAndRefusesATornRecord() throws Exception {
        RecordFile records = RecordFile.getInstance();
        // With nothing stored, getFirst returns -1.
        assertEquals(-1L, records.getFirst());
        records.setFirst(1431000000000L);
        records.setSecond(42L);
        assertEquals(1431000000000L, records.getFirst());
        assertEquals(42L, records.getSecond());

        // A write broken off before its closing marker.
        RandomAccessFile file = new RandomAccessFile(new File(DataFolder.getPath(), "firll.dat"), "rw");
        // Overwrites 4 bytes at offset 12 of the record file with zeros. After that, the first
        // value reads as -1 and the second keeps 42.
        file.seek(12);
        file.writeInt(0);
        file.close();
        assertEquals(-1L, records.getFirst());
        assertEquals(42L, records.getSecond());
    }
}
