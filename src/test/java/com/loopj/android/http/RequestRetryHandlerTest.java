/*
 * Tests RequestRetryHandler built with 5 retries and a 1500 ms interval. Lost connections are
 * retried up to the count, after a pause measured on Robolectric's clock. Interruptions, timeouts
 * and SSL errors are not retried, nor is a context without a request. Any other IOException is
 * retried.
 */
package com.loopj.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.solvodor.watchmanager.TestSupport;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestRetryHandlerTest {

    /**
     * Allows at most 5 retries, with 1500 ms between them.
     */
    private final RequestRetryHandler handler = new RequestRetryHandler(5, 1500);

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static BasicHttpContext withRequest() {
        BasicHttpContext context = new BasicHttpContext();
        // Storing a request in the context makes the retry decision rest on the exception and the
        // count.
        context.setAttribute(ExecutionContext.HTTP_REQUEST, new HttpGet("http://127.0.0.1/x"));
        return context;
    }

    @Test
    public void aLostConnectionIsRetriedAfterTheIntervalUpToTheCount() {
        long before = SystemClock.uptimeMillis();
        assertTrue(handler.retryRequest(new UnknownHostException(), 1, withRequest()));
        // The check is exactly 1500 because Robolectric's SystemClock is simulated: the pause
        // advances it, not real elapsed time.
        assertEquals(1500, SystemClock.uptimeMillis() - before);
        assertTrue(handler.retryRequest(new NoHttpResponseException("none"), 5, withRequest()));
        assertTrue(handler.retryRequest(new SocketException(), 3, withRequest()));
        // An execution count of 6 is above 5, so even an error that is otherwise retried stops.
        assertFalse(handler.retryRequest(new UnknownHostException(), 6, withRequest()));
    }

    @Test
    public void interruptionsAndSslErrorsAreNotRetriedNorAnythingWithoutARequest() {
        assertFalse(handler.retryRequest(new InterruptedIOException(), 1, withRequest()));
        // SocketTimeoutException is a subclass of InterruptedIOException, so it falls in the same
        // no-retry case.
        assertFalse(handler.retryRequest(new SocketTimeoutException(), 1, withRequest()));
        assertFalse(handler.retryRequest(new SSLException("handshake"), 1, withRequest()));
        // This is the same error that was retried above, but the context holds no request, so it
        // is not retried.
        assertFalse(handler.retryRequest(new UnknownHostException(), 1, new BasicHttpContext()));
        // An error in neither set is retried.
        assertTrue(handler.retryRequest(new IOException(), 1, withRequest()));
    }
}
