/*
 * Tests the registration screen. Leaving the name field asks the server whether the name is free
 * and colours the hint green or red. A successful registration closes the screen, and afterwards
 * only the new password logs in. A taken name gets the server's reason as a toast. Length checks
 * and a connectivity check stop a request before it is sent. setUp gives the account screens a
 * fresh Results as listener, and AccountScreens.logIn replaces it with its own.
 */
package com.solvodor.watchmanager.account;

import static com.solvodor.watchmanager.account.AccountScreens.awaitText;
import static com.solvodor.watchmanager.account.AccountScreens.click;
import static com.solvodor.watchmanager.account.AccountScreens.clickAndAwaitToast;
import static com.solvodor.watchmanager.account.AccountScreens.open;
import static com.solvodor.watchmanager.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AccountActivity.listener = new AccountScreens.Results();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the name and leaves the field, which asks the server about it. */
    private static TextView leaveName(AccountActivity activity, String name) {
        // The name field must hold focus first, so that moving focus to the password field is a
        // focus loss for the name, which starts the server check.
        activity.findViewById(R.id.regist_name).requestFocus();
        type(activity, R.id.regist_name, name);
        activity.findViewById(R.id.regist_pwd).requestFocus();
        // The hint view is returned so that the caller can check its colour after awaitText has
        // read its text.
        return (TextView) activity.findViewById(R.id.name_hint);
    }

    @Test
    public void registerFromTheLoginScreenThenThatLoginWorks() throws Exception {
        AccountActivity activity = open(LoginFragment.class);
        // The register button swaps in the registration fragment within the same activity; idling
        // runs that pending change, so regist_name exists before it is used.
        click(activity, R.id.regist_button);
        shadowOf(Looper.getMainLooper()).idle();

        TextView hint = leaveName(activity, "reg_carl");
        assertEquals(text(R.string.name_available), awaitText(activity, R.id.name_hint));
        // getCurrentTextColor gives the colour applied for the current state, here green for a
        // free name.
        assertEquals(Color.GREEN, hint.getCurrentTextColor());
        type(activity, R.id.regist_pwd, "pass4");
        assertEquals(text(R.string.regist_success), clickAndAwaitToast(activity, R.id.regist));
        assertTrue(activity.isFinishing());

        // Each logIn opens a new login screen with its own Results, so these two attempts do not
        // share reports.
        assertFalse(AccountScreens.logIn("reg_carl", "pass5"));
        assertTrue(AccountScreens.logIn("reg_carl", "pass4"));
    }

    @Test
    public void aTakenNameShowsRedAndItsRegistrationTheServersReason() throws Exception {
        AccountActivity activity = open(RegistFragment.class);
        // "guest" already exists on the server, so the check reports it as taken.
        TextView hint = leaveName(activity, "guest");
        assertEquals(text(R.string.name_not_available), awaitText(activity, R.id.name_hint));
        assertEquals(Color.RED, hint.getCurrentTextColor());

        type(activity, R.id.regist_pwd, "1234");
        // The toast is the server's reason string, not a resource.
        assertEquals("account already exists", clickAndAwaitToast(activity, R.id.regist));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortNamesAndPasswordsAreRefusedInRedAndNoNetworkIsToldWithoutSending() throws Exception {
        AccountActivity activity = open(RegistFragment.class);
        TextView nameHint = (TextView) activity.findViewById(R.id.name_hint);
        TextView pwdHint = (TextView) activity.findViewById(R.id.pwd_hint);
        // A 3-letter name is refused by its hint in red, and no toast is used for it.
        type(activity, R.id.regist_name, "abc");
        type(activity, R.id.regist_pwd, "abcd");
        click(activity, R.id.regist);
        assertEquals(text(R.string.regist_name_hint), nameHint.getText().toString());
        assertEquals(Color.RED, nameHint.getCurrentTextColor());

        // An 8-letter name passes, and its hint is cleared to "", while the 3-letter password
        // "abc" now brings up the password hint.
        type(activity, R.id.regist_name, "reg_dora");
        type(activity, R.id.regist_pwd, "abc");
        click(activity, R.id.regist);
        assertEquals("", nameHint.getText().toString());
        assertEquals(text(R.string.regist_pwd_hint), pwdHint.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the manager lists is marked disconnected, so the screen's connectivity
        // check fails.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Both fields are now long enough, so only the network check stops the request.
        type(activity, R.id.regist_pwd, "abcd");
        click(activity, R.id.regist);
        assertEquals(text(R.string.network_connection), ShadowToast.getTextOfLatestToast());
        AccountScreens.settle();
        // Exactly one toast: the earlier refusals used the hint views, and settle gave any stray
        // request time to add a second.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
