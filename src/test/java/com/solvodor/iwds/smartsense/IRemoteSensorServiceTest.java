/*
 * Runs the sensor service interfaces across CrossProcess proxies, so sensors, lists and events are
 * parcelled both ways. The Service stub offers two fixed sensors and pushes its list to a
 * registered list callback. It also looks sensors up by type and answers a sensor registration
 * with one accuracy change and one reading before returning. The test registers each callback type
 * and checks what arrives, including that a lookup by unknown type and a registration without a
 * sensor both fail.
 */
package com.solvodor.iwds.smartsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.solvodor.iwds.CrossProcess;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IRemoteSensorServiceTest {

    /** The watch's side: two sensors; a registered listener hears one reading of its sensor. */
    static class Service extends IRemoteSensorService.Stub {
        /**
         * The sensors have types 1 and 21, and getDefaultSensor searches this list in order.
         */
        final List<Sensor> sensors = Arrays.asList(new Sensor(1, "Accelerometer"), new Sensor(21, "Heart rate"));

        /**
         * Pushes the whole list to the callback during the call, so the test can read it right
         * after.
         */
        public boolean registerRemoteSensorListener(String packageName, IRemoteSensorCallback callback)
                throws RemoteException {
            callback.onSensorAvailable(sensors);
            return true;
        }

        public void unregisterRemoteSensorListener(String packageName) {
        }

        public List<Sensor> getSensorList() {
            return sensors;
        }

        /**
         * Returns the first sensor of the given type, or null when none matches, as for type 99.
         */
        public Sensor getDefaultSensor(int type) {
            for (Sensor sensor : sensors) {
                if (sensor.getType() == type) {
                    return sensor;
                }
            }
            return null;
        }

        public boolean registerListener(String packageName, IRemoteSensorEventCallback callback, Sensor sensor,
                int samplingPeriodUs) throws RemoteException {
            // A null sensor returns false and sends no callbacks.
            if (sensor == null) {
                return false;
            }
            // Accuracy goes first, so the test expects the text at index 0 and the event at index
            // 1. The event's third constructor argument is the sampling period, which the test
            // reads back as the timestamp, 20000.
            callback.onAccuracyChanged(sensor, 3);
            callback.onSensorChanged(new SensorEvent(sensor, 3, samplingPeriodUs, new float[] {72f}));
            return true;
        }

        public void unregisterListener(String packageName) {
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void sensorsAndTheirReadingsCrossBinder() throws Exception {
        IRemoteSensorService service = IRemoteSensorService.Stub.asInterface(CrossProcess.remote(new Service()));
        final List<Sensor> available = new ArrayList<Sensor>();
        final List<Object> heard = new ArrayList<Object>();
        IRemoteSensorCallback listCallback = IRemoteSensorCallback.Stub.asInterface(CrossProcess.remote(
                new IRemoteSensorCallback.Stub() {
                    public void onSensorAvailable(List<Sensor> sensors) {
                        available.addAll(sensors);
                    }
                }));
        IRemoteSensorEventCallback eventCallback = IRemoteSensorEventCallback.Stub.asInterface(CrossProcess.remote(
                new IRemoteSensorEventCallback.Stub() {
                    public void onSensorChanged(SensorEvent event) {
                        heard.add(event);
                    }

                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        heard.add(sensor.getName() + " " + accuracy);
                    }
                }));

        assertTrue(service.registerRemoteSensorListener("com.example", listCallback));
        assertEquals("Heart rate", available.get(1).getName());
        assertEquals(2, service.getSensorList().size());
        // The sensor comes back parcelled and is passed out again to registerListener.
        Sensor heartRate = service.getDefaultSensor(21);
        assertEquals("Heart rate", heartRate.getName());
        assertNull(service.getDefaultSensor(99));

        assertTrue(service.registerListener("com.example", eventCallback, heartRate, 20000));
        assertEquals("Heart rate 3", heard.get(0));
        SensorEvent event = (SensorEvent) heard.get(1);
        // Type 21 shows that the event carried the heart rate sensor through both parcels.
        assertEquals(21, event.sensor.getType());
        assertEquals(20000L, event.timestamp);
        assertArrayEquals(new float[] {72f}, event.values, 0);
        assertFalse(service.registerListener("com.example", eventCallback, null, 20000));
    }
}
