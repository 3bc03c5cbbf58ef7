/*
 * Defines the session through which a client registers, logs in and out, manages passwords, and
 * queries, inserts, updates or deletes cloud data over Binder. Each call blocks at the transport
 * level: the proxy writes an interface token, the arguments and a listener binder into a Parcel,
 * waits on transact, and rethrows any exception the stub reported. The reply never carries a
 * result; the stub writes only a success marker, so outcomes depend on what the implementation
 * does with the listener it receives. Query, update and delete carry an optional CloudQuery behind
 * a presence flag, and insert and update carry a typed list of CloudDataValues.
 */
package com.solvodor.iwds.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICloudSession extends IInterface {

    void init() throws RemoteException;

    void registerUser(String username, String password, IAccountListener listener)
            throws RemoteException;

    void registerUserWithEmail(String email, String password, IAccountListener listener)
            throws RemoteException;

    void registerUserWithPhone(String phone, String verifyCode, String password,
            IAccountListener listener) throws RemoteException;

    void requestPhoneVerifyCode(String phone, IAccountListener listener) throws RemoteException;

    void resetPasswordWithEmail(String email, IAccountListener listener) throws RemoteException;

    void resetPasswordWithPhone(String phone, String verifyCode, String password,
            IAccountListener listener) throws RemoteException;

    void loginAnonymous(ILoginListener listener) throws RemoteException;

    void login(String username, String password, ILoginListener listener) throws RemoteException;

    void loginWithThirdAccount(int platform, String openId, String accessToken,
            ILoginListener listener) throws RemoteException;

    void logout() throws RemoteException;

    void changeUserPassword(String oldPassword, String newPassword, IAccountListener listener)
            throws RemoteException;

    void queryData(CloudQuery requestedQuery, int start, int condition, IDataInfoListener listener)
            throws RemoteException;

    void insertData(List<CloudDataValues> values, IDataInsertListener listener)
            throws RemoteException;

    void updateData(CloudQuery requestedQuery, List<CloudDataValues> values,
            IDataOperationListener listener) throws RemoteException;

    void deleteData(CloudQuery requestedQuery, IDataOperationListener listener)
            throws RemoteException;

    /**
     * Subclass this and implement the sixteen methods; the Stub instance is the binder handed to
     * other processes, and onTransact routes their calls to those methods.
     */
    abstract class Stub extends Binder implements ICloudSession {

        /**
         * Each proxy call writes this token first, and enforceInterface in onTransact rejects a
         * Parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.solvodor.iwds.cloud.ICloudSession";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 15, one per method. Both ends must share
         * this numbering, and a new method needs a fresh offset rather than shifting the existing
         * ones.
         */
        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_registerUser = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_registerUserWithEmail = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_registerUserWithPhone = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_requestPhoneVerifyCode = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_resetPasswordWithEmail = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_resetPasswordWithPhone = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_loginAnonymous = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_loginWithThirdAccount = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_changeUserPassword = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_queryData = (IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_insertData = (IBinder.FIRST_CALL_TRANSACTION + 13);

        static final int TRANSACTION_updateData = (IBinder.FIRST_CALL_TRANSACTION + 14);

        static final int TRANSACTION_deleteData = (IBinder.FIRST_CALL_TRANSACTION + 15);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
         * binder is used inside its own process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process comes back as the Stub itself, so calls skip marshalling
         * and passed listeners are used as given. Any other binder is wrapped in
         * CloudSessionProxy, and null stays null.
         */
        public static ICloudSession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICloudSession) {
                return (ICloudSession) iInterface;
            }

            return new CloudSessionProxy(binder);
        }

        /**
         * The Stub is itself the Binder, so it returns this; a proxy instead returns the remote
         * binder it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        // SUPPRESS CHECKSTYLE
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case checks the token, reads the arguments in exactly the order the matching
            // proxy method wrote them, calls the implementation and writes a success marker.
            // Unknown codes fall through to Binder's default handling.
            switch (code) {
                // Answers descriptor queries without checking an interface token, since none is
                // written for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    data.enforceInterface(DESCRIPTOR);
                    init();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUser:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the two readString calls yield
                    // username and then password, before the listener binder.
                    registerUser(data.readString(), data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUserWithEmail:
                    data.enforceInterface(DESCRIPTOR);
                    registerUserWithEmail(data.readString(), data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUserWithPhone:
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings come in the order phone, verification code, password, then the
                    // listener; reordering any read would silently assign values to the wrong
                    // parameters.
                    registerUserWithPhone(data.readString(), data.readString(), data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestPhoneVerifyCode:
                    data.enforceInterface(DESCRIPTOR);
                    requestPhoneVerifyCode(data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resetPasswordWithEmail:
                    data.enforceInterface(DESCRIPTOR);
                    resetPasswordWithEmail(data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resetPasswordWithPhone:
                    data.enforceInterface(DESCRIPTOR);
                    resetPasswordWithPhone(data.readString(), data.readString(), data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loginAnonymous:
                    data.enforceInterface(DESCRIPTOR);
                    // A null listener from the proxy arrives as a null binder, and asInterface
                    // passes null on to the implementation.
                    loginAnonymous(ILoginListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_login:
                    data.enforceInterface(DESCRIPTOR);
                    login(data.readString(), data.readString(),
                            ILoginListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loginWithThirdAccount:
                    data.enforceInterface(DESCRIPTOR);
                    // The platform int comes first here, ahead of the open id and access token
                    // strings.
                    loginWithThirdAccount(data.readInt(), data.readString(), data.readString(),
                            ILoginListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_logout:
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_changeUserPassword:
                    data.enforceInterface(DESCRIPTOR);
                    changeUserPassword(data.readString(), data.readString(),
                            IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryData:
                    data.enforceInterface(DESCRIPTOR);
                    CloudQuery queryDataQuery;
                    // A leading 1 means a CloudQuery follows and is rebuilt with its CREATOR. A 0
                    // means the proxy passed null and wrote nothing else for the query.
                    if (0 != data.readInt()) {
                        queryDataQuery = CloudQuery.CREATOR.createFromParcel(data);
                    } else {
                        queryDataQuery = null;
                    }
                    // start and condition sit after the query, so createFromParcel must consume
                    // exactly what writeToParcel produced; otherwise these ints are read from the
                    // wrong position.
                    queryData(queryDataQuery, data.readInt(), data.readInt(),
                            IDataInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_insertData:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds the list from the count and the per-element
                    // presence flags that writeTypedList wrote. A null list from the proxy arrives
                    // as null.
                    insertData(data.createTypedArrayList(CloudDataValues.CREATOR),
                            IDataInsertListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateData:
                    data.enforceInterface(DESCRIPTOR);
                    CloudQuery updateDataQuery;
                    if (0 != data.readInt()) {
                        updateDataQuery = CloudQuery.CREATOR.createFromParcel(data);
                    } else {
                        updateDataQuery = null;
                    }
                    // The value list is read after the optional query, mirroring the write order
                    // in the proxy's updateData.
                    updateData(updateDataQuery, data.createTypedArrayList(CloudDataValues.CREATOR),
                            IDataOperationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_deleteData:
                    data.enforceInterface(DESCRIPTOR);
                    CloudQuery deleteDataQuery;
                    if (0 != data.readInt()) {
                        deleteDataQuery = CloudQuery.CREATOR.createFromParcel(data);
                    } else {
                        deleteDataQuery = null;
                    }
                    // Unlike updateData, no value list follows the query here, so the next item is
                    // the listener binder.
                    deleteData(deleteDataQuery,
                            IDataOperationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Packs each call into a Parcel and transacts on the wrapped binder; its only state is
         * that binder.
         */
        private static final class CloudSessionProxy implements ICloudSession {
			private IBinder remote;

			/* package */CloudSessionProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void init() throws RemoteException {
				// Both Parcels come from the shared pool and are returned in finally, so they are
				// freed even when transact throws or readException rethrows.
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the caller block until the stub has run init and replied.
					remote.transact(TRANSACTION_init, data, reply, 0);
					// Rethrows an exception the stub side reported, such as one thrown by the
					// implementation, instead of returning normally.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void registerUser(String username, String password, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(username);
					data.writeString(password);
					// A null listener is sent as a null binder rather than failing here; the stub
					// passes null on to the implementation.
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// The Parcel holds the token, username, password and listener binder, and
					// onTransact reads that same sequence under code + 1.
					remote.transact(TRANSACTION_registerUser, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void registerUserWithEmail(String email, String password, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(email);
					data.writeString(password);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Uses the same layout as registerUser but is sent under code + 2, so the stub
					// calls registerUserWithEmail.
					remote.transact(TRANSACTION_registerUserWithEmail, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void registerUserWithPhone(String phone, String verifyCode, String password, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(phone);
					data.writeString(verifyCode);
					data.writeString(password);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// The Parcel holds the token, phone, verification code, password and listener,
					// sent under code + 3.
					remote.transact(TRANSACTION_registerUserWithPhone, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void requestPhoneVerifyCode(String phone, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(phone);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Carries only the phone and the listener, and the reply returns nothing, so
					// any outcome reaches the caller only through the listener.
					remote.transact(TRANSACTION_requestPhoneVerifyCode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void resetPasswordWithEmail(String email, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(email);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Sent under code + 5 with the email and listener; the reply carries nothing
					// beyond the exception marker.
					remote.transact(TRANSACTION_resetPasswordWithEmail, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void resetPasswordWithPhone(String phone, String verifyCode, String password, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(phone);
					data.writeString(verifyCode);
					data.writeString(password);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Uses the same field order as registerUserWithPhone but is sent under code +
					// 6.
					remote.transact(TRANSACTION_resetPasswordWithPhone, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void loginAnonymous(ILoginListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The listener binder is the only argument, so the Parcel holds just the token
					// and one binder.
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_loginAnonymous, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void login(String username, String password, ILoginListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(username);
					data.writeString(password);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Login reports through ILoginListener rather than a return value; the reply
					// only signals whether the stub threw.
					remote.transact(TRANSACTION_login, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void loginWithThirdAccount(int platform, String openId, String accessToken, ILoginListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// platform goes first as an int, and the stub reads it with readInt before the
					// two strings.
					data.writeInt(platform);
					data.writeString(openId);
					data.writeString(accessToken);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_loginWithThirdAccount, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void logout() throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments follow the token, yet this still blocks until the stub's logout
					// has returned.
					remote.transact(TRANSACTION_logout, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void changeUserPassword(String oldPassword, String newPassword, IAccountListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(oldPassword);
					data.writeString(newPassword);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// The old password is written before the new one; swapping these writes would
					// swap the values at the stub.
					remote.transact(TRANSACTION_changeUserPassword, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void queryData(CloudQuery requestedQuery, int start, int condition, IDataInfoListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the query's own fields, or a lone 0 for null; this is
					// the flag the stub checks before calling CloudQuery.CREATOR.
					if (requestedQuery != null) {
						data.writeInt(1);
						requestedQuery.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// start and condition follow the query, so for a null query the Parcel reads:
					// token, 0, start, condition, listener.
					data.writeInt(start);
					data.writeInt(condition);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_queryData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void insertData(List<CloudDataValues> cdvs, IDataInsertListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeTypedList writes the element count and then each element with its own
					// presence flag; a null list is written as -1 and comes back as null.
					data.writeTypedList(cdvs);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_insertData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void updateData(CloudQuery requestedQuery, List<CloudDataValues> cdvs, IDataOperationListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Uses the same optional-query encoding as queryData, but here it is followed
					// by the value list instead of two ints.
					if (requestedQuery != null) {
						data.writeInt(1);
						requestedQuery.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeTypedList(cdvs);
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_updateData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void deleteData(CloudQuery requestedQuery, IDataOperationListener listener) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The query flag and fields are followed directly by the listener binder, with
					// no value list in between.
					if (requestedQuery != null) {
						data.writeInt(1);
						requestedQuery.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(TRANSACTION_deleteData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
        }
    }
}
