/*
 * Exercises the cloud session interfaces with every call and callback sent through CrossProcess,
 * so arguments and results are parcelled as they would be between processes. Session is the
 * in-memory far side, and an anonymous ICloudService stub hands out proxies to that one Session
 * while reporting whether the app id is enabled. One test inserts three records and then queries
 * one owner from an offset. The other checks that a LoginListener's failure, sent from another
 * thread, arrives only once the main looper runs.
 */
package com.solvodor.iwds.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import com.solvodor.iwds.CrossProcess;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ICloudSessionTest {

    /** The cloud's side: one user, and records kept in memory. */
    static class Session extends ICloudSession.Stub {
        /**
         * Filled only by insertData. The test reads it directly at the end, because the stub
         * behind every session proxy is this same object.
         */
        final List<CloudDataValues> records = new ArrayList<CloudDataValues>();

        /**
         * These no-op methods only complete the Stub; neither test calls them.
         */
        public void init() { }
        public void registerUser(String u, String p, IAccountListener l) { }
        public void registerUserWithEmail(String e, String p, IAccountListener l) { }
        public void registerUserWithPhone(String ph, String c, String p, IAccountListener l) { }
        public void requestPhoneVerifyCode(String ph, IAccountListener l) { }
        public void resetPasswordWithEmail(String e, IAccountListener l) { }
        public void resetPasswordWithPhone(String ph, String c, String p, IAccountListener l) { }
        public void loginAnonymous(ILoginListener l) { }

        /**
         * Only one user name and password pair succeeds. Any other pair gets code 1 with "wrong
         * password", which the second test reads back as "1 wrong password".
         */
        public void login(String username, String password, ILoginListener listener) throws RemoteException {
            if ("ann".equals(username) && "secret".equals(password)) {
                listener.onSuccess();
            } else {
                listener.onFailure(1, "wrong password");
            }
        }

        public void loginWithThirdAccount(int pl, String id, String token, ILoginListener l) { }
        public void logout() { }
        public void changeUserPassword(String o, String n, IAccountListener l) { }

        public void queryData(CloudQuery query, int start, int condition, IDataInfoListener listener)
                throws RemoteException {
            List<CloudDataValues> found = new ArrayList<CloudDataValues>();
            for (CloudDataValues record : records) {
                if (record.getAsString("owner").equals(query.getAsString("owner"))) {
                    found.add(record);
                }
            }
            // start is an offset into the matches, clamped to their count, so a start that is too
            // large yields an empty list. In the first test the owner has two matches, with steps
            // 100 and 7, and start 1 leaves only the one with steps 7.
            listener.onSuccess(found.subList(Math.min(start, found.size()), found.size()));
        }

        public void insertData(List<CloudDataValues> values, IDataInsertListener listener) throws RemoteException {
            // Stores all values before acknowledging, so a query made after onSuccess sees them.
            records.addAll(values);
            listener.onSuccess();
        }

        public void updateData(CloudQuery q, List<CloudDataValues> v, IDataOperationListener l) { }
        public void deleteData(CloudQuery q, IDataOperationListener l) { }
    }

    private final Session session = new Session();
    /**
     * The stub is wrapped by CrossProcess before asInterface, so the test holds a proxy, and
     * getSession's callback and returned session also cross a parcel.
     */
    private final ICloudService service = ICloudService.Stub.asInterface(CrossProcess.remote(new ICloudService.Stub() {
        public ICloudSession getSession(String appId, String appKey, IServiceStatusCallback callback)
                throws RemoteException {
            // A null callback is skipped, since the second test passes none; otherwise the status
            // is true only for app id app1.
            if (callback != null) {
                callback.onEnableStatusChange("app1".equals(appId));
            }
            // Each call returns a new proxy over the same Session, so all sessions share its
            // records.
            return ICloudSession.Stub.asInterface(CrossProcess.remote(session));
        }
    }));

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    static CloudDataValues record(String owner, String steps) {
        CloudDataValues values = new CloudDataValues();
        values.put("owner", owner);
        values.put("steps", steps);
        return values;
    }

    @Test
    public void aSessionStoresRecordsAndFindsThemAgain() throws Exception {
        // Callbacks are collected in arrival order: status at index 0, insert acknowledgement at
        // 1, query result at 2. The assertions rely on each callback having run before its call
        // returns.
        final List<Object> heard = new ArrayList<Object>();
        ICloudSession cloud = service.getSession("app1", "key1", IServiceStatusCallback.Stub.asInterface(
                CrossProcess.remote(new IServiceStatusCallback.Stub() {
                    public void onEnableStatusChange(boolean status) {
                        heard.add(status);
                    }
                })));
        List<CloudDataValues> values = new ArrayList<CloudDataValues>();
        values.add(record("ann", "100"));
        values.add(record("bob", "50"));
        values.add(record("ann", "7"));
        cloud.insertData(values, IDataInsertListener.Stub.asInterface(CrossProcess.remote(new IDataInsertListener.Stub() {
            public void onSuccess() {
                heard.add("inserted");
            }

            public void onFailure(int errorCode, String errorInfo) { }
        })));
        CloudQuery query = new CloudQuery();
        query.put("owner", "ann");
        cloud.queryData(query, 1, 0, IDataInfoListener.Stub.asInterface(CrossProcess.remote(new IDataInfoListener.Stub() {
            public void onSuccess(List<CloudDataValues> found) {
                heard.add(found);
            }

            public void onFailure(int errorCode, String errorInfo) { }
        })));

        assertEquals(true, heard.get(0));
        assertEquals("inserted", heard.get(1));
        List<?> found = (List<?>) heard.get(2);
        assertEquals(1, found.size());
        assertEquals("7", ((CloudDataValues) found.get(0)).getAsString("steps"));
        assertEquals(3, session.records.size());
    }

    @Test
    public void loginListenerDeliversOnTheLooperOfItsOwnThread() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        // Robolectric runs the test on the main looper's thread, so the listener is built there
        // and is expected to deliver there.
        final LoginListener listener = new LoginListener() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                heard.add(Thread.currentThread());
                heard.add(errorCode + " " + errorInfo);
            }
        };
        final ICloudSession cloud = service.getSession("app1", "key1", null);
        Thread binderThread = new Thread() {
            @Override
            public void run() {
                try {
                    cloud.login("ann", "guess", listener.stub);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        binderThread.start();
        // Joining first proves the login call has returned while heard is still empty, so delivery
        // was queued rather than run on the calling thread.
        binderThread.join();
        assertEquals(0, heard.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), heard.get(0));
        assertEquals("1 wrong password", heard.get(1));

        listener.postFailure("no network");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 holds the thread of this second delivery, and postFailure arrives with code -1.
        assertEquals("-1 no network", heard.get(3));
    }
}
