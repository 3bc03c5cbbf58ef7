package com.baidu.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pedometer - step detection
 */
public class StepDetector
        implements
        x {
    public static final float hA = 4.0f;
    public static final float hj = 1e-2f;
    public SensorEventListener sensorListener;
    /**
     * Step counter
     */
    int stepCount;
    private int sensorDelay;
    /**
     * Sensor
     */
    private Sensor accelerometer;
    private boolean started;
    /**
     * Update interval, in milliseconds
     */
    private final long updateInterval = 30L;
    Timer timer;
    /**
     * Sample count; results count only from 20 samples on
     */
    int sampleCount;
    /**
     * Motion state: 0 still, 1 moving
     */
    volatile int motionState;
    private int states;
    /**
     * Low-pass filtered gravity estimate
     */
    float[] gravity = new float[3];
    float[] acceleration = new float[]{0f, 0f, 0f};
    double peakThreshold;
    /**
     * Magnitude window size
     */
    int windowSize = 31;
    /**
     * mag array
     */
    double magnitudes[] = new double[windowSize];
    /**
     * Magnitude window write slot
     */
    int windowIndex;
    /**
     * Step sample ring index
     */
    int stepSampleIndex;
    /**
     * Step counting sample array
     */
    double stepSamples[] = new double[6];
    /**
     * Minimum step interval in milliseconds
     */
    int minStepInterval;
    /**
     * Previous step time
     */
    long lastStepTime;
    /**
     * System sensor listening service
     */
    private SensorManager sensorManager;

    public StepDetector(Context context) {
        // Starts at 1, so getStates reports 1 until clearStates runs.
        states = 1;
        lastStepTime = 0;
        // A peak counts when an earlier ring sample exceeds the newest by more than 1.6.
        peakThreshold = 1.6;
        minStepInterval = 440;

        stepCount = 0;
        sensorListener = new AccelerometerListener(this);
        try {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            // 0 equals SensorManager.SENSOR_DELAY_FASTEST, the highest rate the sensor offers.
            sensorDelay = 0;
            // If the service or sensor is missing, accelerometer stays null and start() does
            // nothing.
            this.accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
        }
    }

    final synchronized void addStates(int states) {
        this.states |= states;
    }

    /**
     * Splits off gravity with a low-pass filter and returns the remaining acceleration.
     */
    static float[] removeGravity(StepDetector detector, float x, float y, float z) {
        // Each call advances detector.gravity, so calling it twice for one sample filters that
        // sample twice.
        float[] result = new float[3];
        // Low-pass filter with weight 0.8 on the old value; after about ten samples of constant
        // input gravity holds roughly 89% of that input.
        detector.gravity[0] = detector.gravity[0] * 0.8F + 0.19999999F * x;
        detector.gravity[1] = detector.gravity[1] * 0.8F + 0.19999999F * y;
        detector.gravity[2] = detector.gravity[2] * 0.8F + 0.19999999F * z;
        // Subtracting the gravity estimate leaves only the short-lived part of the acceleration.
        result[0] = x - detector.gravity[0];
        result[1] = y - detector.gravity[1];
        result[2] = z - detector.gravity[2];
        return result;
    }

    /**
     * Records the current magnitude, updates the motion state and counts a step on a peak.
     */
    static void checkStep(StepDetector detector) {
        // The first 20 samples only warm up the filter, so they are not recorded.
        if (detector.sampleCount >= 20) {
            long now = System.currentTimeMillis();
            float[] sample = new float[3];
            System.arraycopy(detector.acceleration, 0, sample, 0, 3);
            // Magnitude of the gravity-free acceleration, so it is near 0 while the device is
            // still.
            double magnitude = Math.sqrt(sample[0] * sample[0] + sample[1] * sample[1] + sample[2] * sample[2]);
            // The window is overwritten in a cycle; each statistics pass sees the latest 31
            // samples.
            detector.magnitudes[detector.windowIndex] = magnitude;
            // Slot stepSampleIndex is written before it advances, so (stepSampleIndex - 1) always
            // indexes the newest magnitude.
            detector.stepSamples[detector.stepSampleIndex % 6] = magnitude;
            detector.stepSampleIndex++;
            detector.stepSampleIndex %= 6;
            detector.windowIndex++;
            // Statistics are computed once per full window of 31 samples, not on every sample.
            if (detector.windowIndex == detector.windowSize) {
                detector.windowIndex = 0;
                double[] history = detector.magnitudes;
                int length = history.length;
                double sum = 0.0;
                for (int i = 0; i < length; i++) {
                    sum += history[i];
                }
                double mean = sum / length;
                double squares = 0.0;
                for (int i = 0; i < length; i++) {
                    squares += (history[i] - mean) * (history[i] - mean);
                }
                // Sample variance uses n - 1; a quiet window sets motionState back to 0 after
                // moving.
                if (squares / (length - 1) < 0.3) {
                    // States are ORed in, so addStates(0) leaves them unchanged; only clearStates()
                    // clears them.
                    detector.addStates(0);
                    detector.motionState = 0;
                } else {
                    detector.addStates(1);
                    detector.motionState = 1;
                }
            }
            // Steps closer together than minStepInterval (440 ms) are ignored, so one peak counts
            // at most once.
            if (now - detector.lastStepTime > detector.minStepInterval) {
                double threshold = detector.peakThreshold;
                boolean peak = false;
                // i runs from 1 to 5 because the ring holds the newest sample plus five older
                // ones.
                for (int i = 1; i <= 5; i++) {
                    // Adding 6 twice keeps the index non-negative; for stepSampleIndex = 0 and
                    // i = 5 it gives (0 - 6 + 12) % 6 = 0.
                    if (detector.stepSamples[(detector.stepSampleIndex - 1 - i + 6 + 6) % 6] - detector.stepSamples[(detector.stepSampleIndex - 1 + 6) % 6] > threshold) {
                        peak = true;
                        break;
                    }
                }
                if (peak) {
                    detector.stepCount++;
                    // Recorded only on a counted step, so the 440 ms gap is measured from the last
                    // step.
                    detector.lastStepTime = now;
                }
            }
        }
    }

    public synchronized int getStepCount() {
        // Returns -1 until warm-up ends, so callers can tell "no data" from zero steps.
        return sampleCount < 20 ? -1 : stepCount;
    }

    public synchronized void clearStates() {
        states = 0;
    }

    public synchronized int getStates() {
        // Reports state 1 during warm-up.
        return sampleCount < 20 ? 1
                : states;
    }

    public void start() {
        if (!started && this.accelerometer != null) {
            try {
                // A failed registration is swallowed; the timer still starts and started becomes
                // true.
                sensorManager.registerListener(sensorListener, this.accelerometer, sensorDelay);
            } catch (Exception e) {
            }
            // Use timer to periodically update data
            timer = new Timer("UpdateData", false);
            TimerTask task = new StepCheckTask(this);
            // First update after 500 ms
            timer.schedule(task, 500, updateInterval);
            // Guards against registering the listener and creating the timer twice.
            started = true;
        }
    }

    public void stop() {
        if (started) {
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception e) {
            }
            timer.cancel();
            timer.purge();
            // A cancelled Timer cannot take new tasks, so start() must build a fresh one.
            timer = null;
            started = false;
        }
    }

}
