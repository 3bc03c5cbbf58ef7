/*
 * Tests the password change screen for the account set in PersonalManager. The right old password
 * with two matching new ones changes it on the server. A wrong old password shows the server's
 * reason. Empty or mismatched fields are refused with toasts before anything is sent. Each outcome
 * is confirmed by logging in afterwards through AccountScreens.logIn.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The account name is set before the screen opens, so the screen acts on that account; the
     * three fields are the old password, the new one and its repeat.
     */
    private static AccountActivity openAs(String account, String old, String fresh, String again) {
        PersonalManager.Personal.setAccountName(account);
        AccountActivity activity = open(UpdatePwdFragment.class);
        type(activity, R.id.old_pwd, old);
        type(activity, R.id.user_pwd, fresh);
        type(activity, R.id.user_pwd_, again);
        return activity;
    }

    @Test
    public void theNewPasswordReplacesTheOldOne() throws Exception {
        AccountScreens.register("upd_erin", "oldpass");
        AccountActivity activity = openAs("upd_erin", "oldpass", "newpass", "newpass");

        assertEquals(text(R.string.update_success), clickAndAwaitToast(activity, R.id.update_submit));
        assertTrue(activity.isFinishing());
        // The old password must now fail and the new one succeed, which shows the server really
        // changed it.
        assertFalse(AccountScreens.logIn("upd_erin", "oldpass"));
        assertTrue(AccountScreens.logIn("upd_erin", "newpass"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersReason() throws Exception {
        AccountScreens.register("upd_finn", "oldpass");
        AccountActivity activity = openAs("upd_finn", "notmine", "newpass", "newpass");

        assertEquals("wrong password", clickAndAwaitToast(activity, R.id.update_submit));
        assertFalse(activity.isFinishing());
        // A failed change leaves the old password working.
        assertTrue(AccountScreens.logIn("upd_finn", "oldpass"));
    }

    @Test
    public void missingOrMismatchedPasswordsShowTheirToastsAndSendNothing() throws Exception {
        // "abcd" and "abce" differ, so the first submit gets the mismatch toast.
        AccountActivity activity = openAs("guest", "123456", "abcd", "abce");
        click(activity, R.id.update_submit);
        assertEquals(text(R.string.contrast_pwd_hint), ShadowToast.getTextOfLatestToast());
        // An empty repeat gives the empty-password toast rather than the mismatch toast, so
        // emptiness is checked first.
        type(activity, R.id.user_pwd_, "");
        click(activity, R.id.update_submit);
        assertEquals(text(R.string.verification_pwd), ShadowToast.getTextOfLatestToast());
        // An empty old password gives the same toast even when the new passwords match.
        type(activity, R.id.old_pwd, "");
        type(activity, R.id.user_pwd_, "abcd");
        click(activity, R.id.update_submit);
        assertEquals(text(R.string.verification_pwd), ShadowToast.getTextOfLatestToast());

        AccountScreens.settle();
        // Three toasts, one per refusal, and none from a server reply.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
