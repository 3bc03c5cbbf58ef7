package com.solvodor.watchmanager.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.StringRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Drives the account screens in tests: opens them, types, clicks and waits for the server's reply. */
final class AccountScreens {

    /** Hears what the login screen reports. */
    static class Results implements AccountActivity.LoginResultListener {
        /**
         * Every reported result, in order. Tests compare the whole list, so an extra or a missing
         * report fails them.
         */
        final List<Boolean> heard = new ArrayList<Boolean>();

        @Override
        public void loginResult(boolean result) {
            heard.add(result);
        }
    }

    private AccountScreens() {
    }

    static AccountActivity open(Class<?> fragment) {
        // The screen is chosen by the "fragment" extra, which holds the class name, and is shown
        // under the tag "account".
        return open(new Intent().putExtra("fragment", fragment.getName()).putExtra("tag", "account"));
    }

    static AccountActivity open(Intent intent) {
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks and lets the main thread run until the reply has shown a toast. */
    static String clickAndAwaitToast(Activity activity, int id) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        click(activity, id);
        // The reply arrives off the main thread, so this allows ten seconds of wall time. Each
        // pass sleeps 10 ms, then runs the main looper so the posted reply can show its toast.
        long end = System.currentTimeMillis() + 10000;
        // Waits for the toast count to change rather than reading the latest text, so a toast left
        // by an earlier click is not taken for the reply.
        while (ShadowToast.shownToastCount() == before) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the main thread run until the TextView shows some text, and returns it. */
    static String awaitText(Activity activity, int id) throws InterruptedException {
        TextView view = (TextView) activity.findViewById(id);
        long end = System.currentTimeMillis() + 10000;
        // Empty text means no reply yet, so a reply that sets empty text ends in the timeout.
        while (view.getText().length() == 0) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    /** Lets a request that might have been sent come back, then runs the main thread. */
    static void settle() throws InterruptedException {
        // A fixed 300 ms wait. Callers then check that no extra toast or result appeared, which
        // shows nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers an account on the server directly (through the proxy, as the app goes). */
    static void register(String account, String password) throws Exception {
        // Account and password go into the query without escaping, so the names used here must not
        // need URL encoding.
        InputStream in = new URL(StringRequest.MARKET_IP + "/account/reg/?account=" + account + "&psd="
                + MD5Utils.encrypt(password)).openStream();
        String reply = new String(in.readAllBytes(), "UTF-8");
        in.close();
        // Fails with the server's reply as the message unless that reply holds resultCode 1.
        assertTrue(reply, reply.contains("\"resultCode\":1"));
    }

    /** Logs in on the login screen and tells whether the listener heard true. */
    static boolean logIn(String account, String password) throws InterruptedException {
        Results results = new Results();
        // Replaces the static listener, so a listener set by the calling test stops hearing
        // results from here on.
        AccountActivity.listener = results;
        AccountActivity activity = open(LoginFragment.class);
        type(activity, R.id.name, account);
        type(activity, R.id.pwd, password);
        clickAndAwaitToast(activity, R.id.login_button);
        // True only when exactly one result was heard and it was true.
        return results.heard.equals(Collections.singletonList(true));
    }
}
