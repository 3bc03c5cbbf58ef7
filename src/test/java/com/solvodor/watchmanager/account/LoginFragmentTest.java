/*
 * Checks the login screen against the StandInServer started in each test: a registered account
 * logs in and closes the screen, wrong credentials show the server's own reason, blank fields are
 * refused without a request, and the anonymous button logs in as "guest". setUp installs one
 * Results as AccountActivity.listener, so results.heard records each loginResult call in order.
 * tearDown resets the singletons so that login state cannot carry into the next test.
 */
package com.solvodor.watchmanager.account;

import static com.solvodor.watchmanager.account.AccountScreens.click;
import static com.solvodor.watchmanager.account.AccountScreens.clickAndAwaitToast;
import static com.solvodor.watchmanager.account.AccountScreens.open;
import static com.solvodor.watchmanager.account.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.standin.server.StandInServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * JUnit builds a new test object for each test method, so this list starts empty in every
     * test.
     */
    private final AccountScreens.Results results = new AccountScreens.Results();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AccountActivity.listener = results;
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aRegisteredNameAndPasswordLogInAndCloseTheScreen() throws Exception {
        AccountScreens.register("login_ann", "secret1");
        AccountActivity activity = open(LoginFragment.class);
        // The spaces around the name are deliberate: the account was registered as "login_ann",
        // and the name checked after login has no spaces, so the screen must trim the field.
        type(activity, R.id.name, " login_ann ");
        type(activity, R.id.pwd, "secret1");

        assertEquals(text(R.string.login_success), clickAndAwaitToast(activity, R.id.login_button));
        assertTrue(PersonalManager.isLogin());
        assertEquals("login_ann", PersonalManager.Personal.getAccountName());
        // The nickname is expected to equal the account name after this login.
        assertEquals("login_ann", PersonalManager.Personal.getNickname());
        assertEquals(Collections.singletonList(true), results.heard);
        // isFinishing is true only after the activity has called finish, so a successful login
        // closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordOrUnknownNameShowsTheServersReasonAndReportsFalse() throws Exception {
        AccountScreens.register("login_bob", "secret2");
        AccountActivity activity = open(LoginFragment.class);
        type(activity, R.id.name, "login_bob");
        type(activity, R.id.pwd, "secret3");
        // The expected toast is the server's reason string itself, not an app string resource.
        assertEquals("wrong password", clickAndAwaitToast(activity, R.id.login_button));
        // Only the name changes here; the password field still holds "secret3".
        type(activity, R.id.name, "login_nobody");
        assertEquals("no such account", clickAndAwaitToast(activity, R.id.login_button));

        // Two failed attempts give two false reports, in order, and no true report.
        assertEquals(Arrays.asList(false, false), results.heard);
        assertFalse(PersonalManager.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyNameOrPasswordShowsItsToastAndSendsNothing() throws Exception {
        AccountActivity activity = open(LoginFragment.class);
        // Each array receives the view's x and y position in the window; index 1 is y, so the back
        // arrow must sit above the name field.
        int[] arrow = new int[2], name = new int[2];
        activity.findViewById(R.id.back).getLocationInWindow(arrow);
        activity.findViewById(R.id.name).getLocationInWindow(name);
        assertTrue(arrow[1] < name[1]);
        type(activity, R.id.pwd, "secret");
        click(activity, R.id.login_button);
        assertEquals(text(R.string.verification_name), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.name, "guest");
        // A password of only spaces gets the same toast as a missing one, so the screen trims it
        // before checking.
        type(activity, R.id.pwd, "  ");
        click(activity, R.id.login_button);
        assertEquals(text(R.string.verification_pwd), ShadowToast.getTextOfLatestToast());

        // settle waits 300 ms and then runs the main looper, so a request sent by mistake would
        // have had time to add a third toast or a listener call.
        AccountScreens.settle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(results.heard.isEmpty());
    }

    @Test
    public void anonymousLoginLogsInAsGuest() throws Exception {
        // Nothing is typed here, because the anonymous button needs no name or password.
        AccountActivity activity = open(LoginFragment.class);

        assertEquals(text(R.string.login_success), clickAndAwaitToast(activity, R.id.anonymous_login));
        assertEquals("guest", PersonalManager.Personal.getAccountName());
        assertEquals(Collections.singletonList(true), results.heard);
    }
}
