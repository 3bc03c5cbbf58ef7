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
public class aj
        implements
        x {
    public static final float hA = 4.0f;
    public static final float hj = 1e-2f;
    public SensorEventListener hn;
    /**
     * Step counter
     */
    int u;
    private int d;
    /**
     * Sensor
     */
    private Sensor e;
    private boolean c;
    /**
     * Update interval, in milliseconds
     */
    private final long f = 30L;
    Timer a;
    /**
     * Sample count; results count only from 20 samples on
     */
    int o;
    /**
     * Motion state: 0 still, 1 moving
     */
    volatile int g;
    private int h;
    /**
     * Low-pass filtered gravity estimate
     */
    float[] j = new float[3];
    float[] k = new float[]{0f, 0f, 0f};
    double r;
    /**
     * Magnitude window size
     */
    int l = 31;
    /**
     * mag array
     */
    double m[] = new double[l];
    /**
     * Magnitude window write slot
     */
    int n;
    /**
     * Step sample ring index
     */
    int q;
    /**
     * Step counting sample array
     */
    double p[] = new double[6];
    /**
     * Minimum step interval in milliseconds
     */
    int s;
    /**
     * Previous step time
     */
    long t;
    /**
     * System sensor listening service
     */
    private SensorManager b;

    public aj(Context context) {
        h = 1;
        t = 0;
        r = 1.6;
        s = 440;

        u = 0;
        hn = new j(this);
        try {
            b = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            d = 0;
            this.e = b
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
        }
    }

    final synchronized void a(int states) {
        h |= states;
    }

    /**
     * Splits off gravity with a low-pass filter and returns the remaining acceleration.
     */
    static float[] access$2100(aj detector, float x, float y, float z) {
        float[] result = new float[3];
        // Low-pass filter with weight 0.8 on the old value; after about ten samples of constant
        // input j holds roughly 89% of that input.
        detector.j[0] = detector.j[0] * 0.8F + 0.19999999F * x;
        detector.j[1] = detector.j[1] * 0.8F + 0.19999999F * y;
        detector.j[2] = detector.j[2] * 0.8F + 0.19999999F * z;
        // Subtracting the gravity estimate leaves only the short-lived part of the acceleration.
        result[0] = x - detector.j[0];
        result[1] = y - detector.j[1];
        result[2] = z - detector.j[2];
        return result;
    }

    /**
     * Records the current magnitude, updates the motion state and counts a step on a peak.
     */
    static void access$2400(aj detector) {
        // The first 20 samples only warm up the filter, so they are not recorded.
        if (detector.o >= 20) {
            long now = System.currentTimeMillis();
            float[] sample = new float[3];
            System.arraycopy(detector.k, 0, sample, 0, 3);
            double magnitude = Math.sqrt(sample[0] * sample[0] + sample[1] * sample[1] + sample[2] * sample[2]);
            detector.m[detector.n] = magnitude;
            // Slot q is written before q advances, so (q - 1) always indexes the newest magnitude.
            detector.p[detector.q % 6] = magnitude;
            detector.q++;
            detector.q %= 6;
            detector.n++;
            // Statistics are computed once per full window of 31 samples, not on every sample.
            if (detector.n == detector.l) {
                detector.n = 0;
                double[] history = detector.m;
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
                // Sample variance uses n - 1; a quiet window sets g back to 0 after moving.
                if (squares / (length - 1) < 0.3) {
                    // States are ORed into h, so a(0) leaves h unchanged; only bE() clears it.
                    detector.a(0);
                    detector.g = 0;
                } else {
                    detector.a(1);
                    detector.g = 1;
                }
            }
            // Steps closer together than s (440 ms) are ignored, so one peak counts at most once.
            if (now - detector.t > detector.s) {
                double threshold = detector.r;
                boolean peak = false;
                for (int i = 1; i <= 5; i++) {
                    // Adding 6 twice keeps the index non-negative; for q = 0 and i = 5 it gives (0
                    // - 6 + 12) % 6 = 0.
                    if (detector.p[(detector.q - 1 - i + 6 + 6) % 6] - detector.p[(detector.q - 1 + 6) % 6] > threshold) {
                        peak = true;
                        break;
                    }
                }
                if (peak) {
                    detector.u++;
                    detector.t = now;
                }
            }
        }
    }

    public synchronized int bD() {
        // Returns -1 until warm-up ends, so callers can tell "no data" from zero steps.
        return o < 20 ? -1 : u;
    }

    public synchronized void bE() {
        h = 0;
    }

    public synchronized int bF() {
        // Reports state 1 during warm-up.
        return o < 20 ? 1
                : h;
    }

    public void bH() {
        if (!c && this.e != null) {
            try {
                b.registerListener(hn, this.e, d);
            } catch (Exception e) {
            }
            // Use timer to periodically update data
            a = new Timer("UpdateData", false);
            TimerTask task = new k(this);
            // First update after 500 ms
            a.schedule(task, 500, f);
            // Guards against registering the listener and creating the timer twice.
            c = true;
        }
    }

    public void bI() {
        if (c) {
            try {
                b.unregisterListener(hn);
            } catch (Exception e) {
            }
            a.cancel();
            a.purge();
            a = null;
            c = false;
        }
    }

}
