/*
 * Drives the personal screen, shown in FragmentActivity under the tag "person". Before login it
 * shows a hint and a login button. After login it shows the edit, password-change, logout and
 * phone controls instead. The first test follows the login button into AccountActivity, logs in
 * there and checks that the fragment was updated through AccountActivity.listener. It then checks
 * the intent for the password screen and logs out. The second test fakes a login, returns an empty
 * picked image and checks the toast for a bad phone number.
 */
package com.solvodor.watchmanager.account;

import static com.solvodor.watchmanager.account.AccountScreens.click;
import static com.solvodor.watchmanager.account.AccountScreens.clickAndAwaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.standin.server.StandInServer;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Bluetooth is enabled before the activity is built, so the screen sees it on from its
        // first lifecycle call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("fragment", PersonalFragment.class.getName()).putExtra("tag", "person")).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * When logged in, the account controls must be VISIBLE and the login button GONE, and the
     * reverse when logged out; GONE, not INVISIBLE, is what is checked.
     */
    private void assertShown(boolean loggedIn) {
        int in = loggedIn ? View.VISIBLE : View.GONE;
        int out = loggedIn ? View.GONE : View.VISIBLE;
        assertEquals(in, activity.findViewById(R.id.edit).getVisibility());
        assertEquals(in, activity.findViewById(R.id.update_pwd_but).getVisibility());
        assertEquals(in, activity.findViewById(R.id.cancellation).getVisibility());
        assertEquals(in, activity.findViewById(R.id.phone).getVisibility());
        assertEquals(out, activity.findViewById(R.id.login).getVisibility());
    }

    private String name() {
        return ((TextView) activity.findViewById(R.id.value_name)).getText().toString();
    }

    @Test
    public void logInFromTheHintThenChangePasswordAndLogOut() throws Exception {
        assertShown(false);
        assertEquals(activity.getString(R.string.login_hint), name());

        click(activity, R.id.login);
        // Robolectric only records the intent that the click asked to start, so the test opens it
        // itself with the same intent below.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment"));
        // assertSame checks that the fragment itself became the listener, so the login screen's
        // result reaches it directly.
        assertSame(activity.getFragmentManager().findFragmentByTag("person"), AccountActivity.listener);
        Activity screen = AccountScreens.open(login);
        AccountScreens.type(screen, R.id.name, "guest");
        AccountScreens.type(screen, R.id.pwd, "123456");
        clickAndAwaitToast(screen, R.id.login_button);
        // The fragment's controls have already switched by the time the login toast has appeared.
        assertShown(true);
        assertEquals("guest", name());

        click(activity, R.id.update_pwd_but);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(UpdatePwdFragment.class.getName(), update.getStringExtra("fragment"));
        assertEquals("account", update.getStringExtra("tag"));
        // The default passed here is true, so a false result proves the extra was put with false.
        assertFalse(update.getBooleanExtra("canBack", true));
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(AccountScreens.open(update).findViewById(R.id.old_pwd).isShown());

        // Logout needs no wait; the state is checked straight after the click.
        click(activity, R.id.cancellation);
        assertFalse(PersonalManager.isLogin());
        assertShown(false);
        assertEquals(activity.getString(R.string.login_hint), name());
    }

    @Test
    public void aBadPhoneIsRefusedAfterANewHeadIcon() throws Exception {
        // Setting the name and calling loginResult(true) directly reaches the logged-in layout
        // without a server round trip.
        PersonalManager.Personal.setAccountName("bob");
        PersonalFragment fragment = (PersonalFragment) activity.getFragmentManager().findFragmentByTag("person");
        fragment.loginResult(true);
        click(activity, R.id.headlcon);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // An empty stream is registered at the fragment's tempImageUri, so reading the returned
        // image finds a readable, empty stream.
        shadowOf(activity.getContentResolver()).registerInputStream(fragment.tempImageUri,
                new ByteArrayInputStream(new byte[0]));
        // The picker intent gets RESULT_OK with an empty Intent as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AccountScreens.type(activity, R.id.value_phone, "12345");
        click(activity, R.id.edit);
        // "12345" fails the phone check, and the toast shows the phone hint string.
        assertEquals(activity.getString(R.string.verificationphone_hint), ShadowToast.getTextOfLatestToast());
    }
}
