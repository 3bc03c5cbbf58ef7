/*
 * Robolectric test of DeviceIdentity.getId on a phone with a device id and phone-state permission.
 * It expects the device id, a bar, then the Android ID reversed, and "0" in place of an empty
 * Android ID.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void theIdIsTheDeviceIdThenTheAndroidIdReversedOrZero() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before the device id is set and read, so the device id
        // appears in both expectations.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("356938035643809|c945e286d65d4779", DeviceIdentity.getId(app));

        // The same phone with an empty Android ID gives 0 as the second part.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals("356938035643809|0", DeviceIdentity.getId(app));
    }
}
