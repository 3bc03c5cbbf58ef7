/*
 * Checks that RemoteLocationErrorCode maps known codes to their text and rejects an unknown one.
 */
package com.solvodor.iwds.smartlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLocationErrorCodeTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void knownCodesGiveTheirTextAndAnUnknownOneStopsTheCaller() {
        assertEquals("正常", RemoteLocationErrorCode.errorCodeToString(RemoteLocationErrorCode.ERROR_CODE_NORMAL));
        assertEquals("key鉴权失败", RemoteLocationErrorCode.errorCodeToString(RemoteLocationErrorCode.ERROR_CODE_FAILURE_AUTH));
        assertEquals("定位失败无法获取城市信息", RemoteLocationErrorCode.errorCodeToString(34));
        // An unknown code throws AssertionError with the code in its message. If the call returned
        // normally instead, fail()'s own AssertionError would be caught here and the message check
        // would then fail.
        try {
            RemoteLocationErrorCode.errorCodeToString(5);
            fail();
        } catch (AssertionError e) {
            assertEquals("RemoteLocationErrorCode: Unknown error code: 5", e.getMessage());
        }
    }
}
