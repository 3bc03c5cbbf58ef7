/*
 * Robolectric tests of the data-access SDK against a server started for each test. They cover
 * registration and login, password changes, anonymous users and their conversion, input checks
 * answered before any request, and saving and loading records. Both listeners append every
 * callback to heard, and next() pumps the main looper until one arrives. Each test therefore makes
 * a call and then asserts on exactly the callback it expects, in order. A per-instance suffix
 * keeps names, product keys and the Android ID new for each test.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.TestSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessTest {

    /**
     * This is the result code of a successful call, used in the expected callbacks throughout.
     */
    private static final GizDataAccessErrorCode NONE = GizDataAccessErrorCode.kGizDataAccessErrorNone;

    /** Every callback as its name followed by its arguments. */
    private final List<List<Object>> heard = new ArrayList<List<Object>>();
    /**
     * nanoTime in base 36 gives a short suffix. JUnit makes a new instance per test method, so
     * each test gets its own value.
     */
    private final String run = Long.toString(System.nanoTime(), 36);

    /**
     * Register and login entries are kept as name, uid, token, result and message. The other
     * callbacks keep only the name, result and message.
     */
    private final GizDataAccessLoginListener loginListener = new GizDataAccessLoginListener() {
        @Override
        public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("register", uid, token, result, message));
        }

        @Override
        public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("login", uid, token, result, message));
        }

        @Override
        public void didChangeUserPassword(GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("password", result, message));
        }

        @Override
        public void didChangeUserInfo(GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("info", result, message));
        }

        @Override
        public void didTransAnonymousUser(GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("trans", result, message));
        }
    };

    /**
     * The source argument is dropped. Loaded data is kept as its JSON string, because JSONArray
     * has no value equality and the string lets whole entries be compared.
     */
    private final GizDataAccessSourceListener sourceListener = new GizDataAccessSourceListener() {
        @Override
        public void didSaveData(GizDataAccessSource source, GizDataAccessErrorCode result, String message) {
            heard.add(Arrays.<Object>asList("save", result, message));
        }

        @Override
        public void didLoadData(GizDataAccessSource source, JSONArray data, GizDataAccessErrorCode result,
                String message) {
            // Null data stays null, as in the invalid-token load at the end.
            heard.add(Arrays.<Object>asList("load", data == null ? null : data.toString(), result, message));
        }
    };

    /**
     * A fresh login object is made in each setUp, bound to loginListener.
     */
    private GizDataAccessLogin login;

    @Before
    public void setUp() throws Exception {
        // The SDK fixes its paths when DataAccessApi is first loaded (so TestSupport leaves that
        // class alone): point it at the stand-in first.
        GizDataAccessConfig.baseUrl = StandInServer.start().getBaseUrl();
        // Giving the Android ID the run suffix makes anonymous logins in each test come from a new
        // phone.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-" + run);
        // The SDK is started after the base URL is set and before the login object is made.
        GizDataAccess.startWithAppId(app, "APP");
        login = new GizDataAccessLogin(loginListener);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** The next callback, waiting for the reply on the main looper as the SDK delivers it. */
    private List<Object> next() throws InterruptedException {
        // Waits up to 20 s. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (heard.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no callback");
            }
            // idle runs the tasks posted to the main looper, where the SDK delivers its callbacks.
            // The sleep gives the request time to complete between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Removes the oldest entry, so each call to next consumes exactly one callback, in arrival
        // order.
        return heard.remove(0);
    }

    private static List<Object> call(Object... parts) {
        // Builds an expected entry in the same shape as the entries in heard.
        return Arrays.asList(parts);
    }

    private List<Object> registerAndLogIn(String name, String password) throws Exception {
        // A normal account needs no verify code.
        login.registerUser(name, password, null, GizDataAccessAccountType.kGizDataAccessAccountTypeNormal);
        List<Object> registered = next();
        // The uid and token at positions 1 and 2 are made by the server, so only the name, result
        // and message are compared.
        assertEquals(call("register", NONE, "success"), Arrays.asList(registered.get(0), registered.get(3),
                registered.get(4)));
        login.login(name, password);
        List<Object> loggedIn = next();
        // Login must return the same uid and token that registration gave.
        assertEquals(call("login", registered.get(1), registered.get(2), NONE, "success"), loggedIn);
        // The entry is name, uid, token, result, message, and callers take get(2) for the token.
        return loggedIn;
    }

    @Test
    public void cloudRefusalsReachTheListenerAsTheirErrorCodes() throws Exception {
        registerAndLogIn("giz_bob_" + run, "pw-1");
        // A wrong password for an existing user gives empty uid and token strings along with the
        // error code.
        login.login("giz_bob_" + run, "pw-2");
        assertEquals(call("login", "", "", GizDataAccessErrorCode.kGizDataAccessErrorUsernameOrPasswordError,
                "username or password error"), next());
        // Registering the same name again is refused.
        login.registerUser("giz_bob_" + run, "pw-3", null, GizDataAccessAccountType.kGizDataAccessAccountTypeNormal);
        assertEquals(call("register", "", "", GizDataAccessErrorCode.kGizDataAccessErrorUserNameUnavailable,
                "username already exists"), next());
        // A token the server never issued gives InvalidToken.
        login.changeUserPassword("no-such-token", "pw-1", "pw-2");
        assertEquals(call("password", GizDataAccessErrorCode.kGizDataAccessErrorInvalidToken, "invalid token"),
                next());
    }

    @Test
    public void aChangeAnsweredWithoutJsonStillReachesTheListener() throws Exception {
        // An error page and an empty reply, handed on as loopj hands on what the server sent.
        new PhoneChangeHandler(null, loginListener).onFailure(502, new Header[0],
                "<html>Bad Gateway</html>".getBytes("UTF-8"), new IOException("502"));
        // The handlers are called directly, with no request sent. A 502 with an HTML body becomes
        // Otherwise with the message "unknow error".
        assertEquals(call("info", GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error"), next());
        // A 200 with an empty body gets the same result, so a success without JSON is not reported
        // as success.
        new EmailChangeHandler(null, loginListener).onSuccess(200, new Header[0], new byte[0]);
        assertEquals(call("info", GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error"), next());
    }

    @Test
    public void anAnonymousLoginKeepsOneUserPerPhone() throws Exception {
        login.loginAnonymous();
        List<Object> first = next();
        // Position 3 of a login entry is the result.
        assertEquals(NONE, first.get(3));
        login.loginAnonymous();
        // A second anonymous login from the same Android ID repeats the uid and token exactly.
        assertEquals(first, next());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        String name = "giz_cy_" + run;
        // Position 2 of the login entry is the token.
        String token = (String) registerAndLogIn(name, "old-pw").get(2);
        // A wrong old password is refused, and the last two logins show the password was still
        // changed only once.
        login.changeUserPassword(token, "wrong-pw", "new-pw");
        assertEquals(call("password", GizDataAccessErrorCode.kGizDataAccessErrorUsernameOrPasswordError,
                "username or password error"), next());
        login.changeUserPassword(token, "old-pw", "new-pw");
        assertEquals(call("password", NONE, "success"), next());
        login.login(name, "old-pw");
        // After the change, the old password no longer logs in.
        assertEquals(GizDataAccessErrorCode.kGizDataAccessErrorUsernameOrPasswordError, next().get(3));
        login.login(name, "new-pw");
        assertEquals(NONE, next().get(3));
    }

    @Test
    public void anAnonymousUserBecomesANamedUserWithTheSameUid() throws Exception {
        login.loginAnonymous();
        List<Object> anonymous = next();
        String name = "giz_dee_" + run;
        // anonymous.get(2) is the anonymous user's token.
        login.transAnonymousUserToNormalUser(name, "pw-4", (String) anonymous.get(2));
        assertEquals(call("trans", NONE, "success"), next());
        login.login(name, "pw-4");
        // The uid at position 1 matches, which shows the account was converted and not newly
        // created.
        assertEquals(anonymous.get(1), next().get(1));
    }

    @Test
    public void badInputIsAnsweredAtOnceWithoutARequest() {
        // The phone number "123" is rejected.
        login.registerUser("123", "pw", "code", GizDataAccessAccountType.kGizDataAccessAccountTypePhone);
        // The verify code is empty.
        login.transAnonymousUserToPhoneUser("13800000000", "", "pw", "token");
        // A phone number given as a normal user name is refused with UserNameUnavailable.
        login.transAnonymousUserToNormalUser("13800000000", "pw", "token");
        login.changeUserPassword("token", "old", "");
        // A record that is not JSON is rejected before saving.
        new GizDataAccessSource(sourceListener).saveData("token", "pk", "sn", Collections.singletonList("not json"));

        GizDataAccessErrorCode invalid = GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters;
        // None of these calls used next(). Their callbacks were already in heard, in call order.
        // This register passes null uid and token, whereas server refusals pass empty strings.
        assertEquals(Arrays.asList(call("register", null, null, invalid, "invalid phone number"),
                call("trans", invalid, "invalid verify code"),
                call("trans", GizDataAccessErrorCode.kGizDataAccessErrorUserNameUnavailable, "invalid username"),
                call("password", invalid, "invalid password"),
                call("save", invalid, "invalid json")), heard);
    }

    @Test
    public void savedRecordsLoadBackByProductSerialTimeAndPage() throws Exception {
        login.loginAnonymous();
        // The token comes from the anonymous login.
        String token = (String) next().get(2);
        GizDataAccessSource source = new GizDataAccessSource(sourceListener);
        String product = "pk_" + run;
        // The records are saved out of ts order, and loads return them ordered by ts.
        source.saveData(token, product, "sn1", Arrays.asList("{\"ts\":100,\"temp\":20}",
                "{\"ts\":300,\"temp\":22}", "{\"ts\":200,\"temp\":21}"));
        assertEquals(call("save", NONE, "success"), next());
        // A second serial under the same product has ts 250, inside the range, but it must not
        // appear in sn1 loads.
        source.saveData(token, product, "sn2", Collections.singletonList("{\"ts\":250,\"temp\":30}"));
        assertEquals(call("save", NONE, "success"), next());

        // The SDK hands pageIndex on as the limit and pageSize as the skip.
        source.loadData(token, product, "sn1", 150, 400, 5, 0);
        // The range 150 to 400 with limit 5 and skip 0 gives sn1's ts 200 and 300, in that order.
        // ts 100 falls below the range, and ts 250 belongs to sn2.
        List<Object> loaded = next();
        assertEquals(NONE, loaded.get(2));
        JSONArray data = new JSONArray((String) loaded.get(1));
        assertEquals(2, data.length());
        assertEquals(21, data.getJSONObject(0).getInt("temp"));
        assertEquals(22, data.getJSONObject(1).getInt("temp"));
        // The range 0 to 400 holds ts 100, 200 and 300, and a limit of 1 after skipping 1 leaves
        // only ts 200.
        source.loadData(token, product, "sn1", 0, 400, 1, 1);
        data = new JSONArray((String) next().get(1));
        assertEquals(1, data.length());
        assertEquals(200, data.getJSONObject(0).getLong("ts"));

        source.loadData("no-such-token", product, "sn1", 0, 400, 5, 0);
        // A load with an unknown token reports null data.
        assertEquals(call("load", null, GizDataAccessErrorCode.kGizDataAccessErrorInvalidToken, "invalid token"),
                next());
    }
}
