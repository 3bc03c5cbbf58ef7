/*
 * Keeps a paired watch's copy of the phone's contacts up to date while running as a foreground
 * service. Transport callbacks and the backup broadcast become ContactsEvent messages on
 * syncHandler, which uses the stored sync state and whether the watch is the last one seen to
 * decide when to send the whole contacts.vcf file. After the watch confirms a full sync,
 * ContactsListener watches the raw-contacts provider, diffs it against an id/version snapshot in
 * the "sd" preferences, and sends only added, changed and deleted entries as ContactInfo objects.
 * The sync state and watch address are kept in ContactUtils preferences, so they persist across
 * service restarts.
 */
package com.solvodor.watchmanager.contact;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.elf.ContactInfo;
import com.solvodor.iwds.utils.IwdsLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ContactSyncService extends Service {
    private static final String TAG = "ContactSyncService";
    public static final String CONTACTS_SERVICE_ACTION = "com.solvodor.watchmanager.contact.ContactSyncService";
    public static final String CONTACTS_BACKUPED_ACTION = "com.solvodor.watchmanager.contact.backuped";
    /**
     * Static, so the model outlives a single service instance until onDestroy stops and clears it.
     * ContactsListener, a static nested class, uses it directly to send incremental changes.
     */
    private static ContactTransactionModel transactionModel;
    private Context context;

    /**
     * Written by the channel callback and read by ContactsListener, so incremental diffs go out
     * only while the channel is up; reset to false in onDestroy.
     */
    private static boolean channelAvailable = false;
    private ContactsListener contactsListener;
    /**
     * True when the connected watch's address equals the stored one; syncHandler uses it to choose
     * which stored states trigger a full file send.
     */
    private boolean isSameWatch = false;

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    @Override
    public void onCreate() {
	int iconId;
	CharSequence appLabel;
	Notification notification;
	Intent nIntent;
	PendingIntent appIntent;

	IwdsLog.d(TAG, "++++ContactsService create.");

	appLabel = getApplication().getApplicationInfo().loadLabel(
		getPackageManager());
	iconId = getApplication().getApplicationInfo().icon;
	notification = new Notification(iconId, appLabel,
		System.currentTimeMillis());
	nIntent = new Intent("com.solvodor.iwds.notification.clicked");
	nIntent.setFlags(nIntent.getFlags()
		| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	appIntent = PendingIntent
		.getActivity(this, 0, nIntent, 0);
	notification.setLatestEventInfo(this, appLabel, "", appIntent);
	notification.flags |= Notification.FLAG_ONGOING_EVENT;

	// Runs the service in the foreground with an ongoing notification; tapping it launches the
	// activity intent built above.
	startForeground(9999, notification);
	// Assigned before the transaction model and listener are built, because both use it.
	context = getBaseContext();
	IntentFilter filter = new IntentFilter(CONTACTS_BACKUPED_ACTION);
	registerReceiver(backupReceiver, filter);

	// Reuses a model left by an earlier instance if one exists; start() is called either way.
	if (transactionModel == null) {
	    transactionModel = new ContactTransactionModel(context,
		    new ContactFileCallback(),
		    "c654f802-de98-11e4-8feb-5404a6abe086");
	}
	transactionModel.start();

	contactsListener = ContactsListener.getInstance(context);
	super.onCreate();
    }

    @Override
    public void onDestroy() {
	// Clearing the static model and the channel flag lets the next onCreate build a fresh model
	// and stops ContactsListener from sending through a stopped channel.
	if (transactionModel != null) {
	    transactionModel.stop();
	    transactionModel = null;
	    channelAvailable = false;
	}
	this.unregisterReceiver(backupReceiver);
	backupReceiver = null;
	if (contactsListener != null) {
	    // This also drops the listener singleton, so a later getInstance registers a new observer.
	    contactsListener.unregisterContentObservers();
	}
	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver backupReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // Only hands off to syncHandler; whether the file is sent depends on the stored state
	    // checked there.
	    if (action.equals(CONTACTS_BACKUPED_ACTION)) {
		IwdsLog
			.d(TAG, "contacts back up finish, start sync to watch.");
		syncHandler.obtainMessage(ContactsEvent.BACKUP_FINISH)
			.sendToTarget();
	    }
	}
    };

    /**
     * Message codes for syncHandler. SEND_SUCCESS has no case in handleMessage; success is
     * recorded only when the watch replies with contacts_sync_success.
     */
    private static final class ContactsEvent {
	public static final int CHANNEL_AVAILABLE = 16;
	public static final int SEND_SUCCESS = 17;
	public static final int SEND_FALIED = 18;
	public static final int BACKUP_FINISH = 19;
	public static final int WATCH_CONNECTED = 20;

	public static final int SEND_FALIED_CAUSE_PHONEMAC_CHANGE = 21;
    }

    private final class ContactFileCallback implements
	    FileTransactionModel.FileTransactionModelCallback {

	@Override
	public void onFileArrived(File file) {
	}

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
	    // Disconnects post nothing; only a connection triggers the address comparison in
	    // syncHandler.
	    if (connected) {
		syncHandler.obtainMessage(ContactsEvent.WATCH_CONNECTED,
			descriptor).sendToTarget();
	    }
	}

	@Override
	public void onChannelAvailable(boolean available) {
	    // Stored for both true and false, but only true posts an event that may start a sync.
	    channelAvailable = available;
	    if (available) {
		IwdsLog.d(TAG, "+++onChannelAvailable: " + available);
		syncHandler.obtainMessage(ContactsEvent.CHANNEL_AVAILABLE)
			.sendToTarget();
	    }
	}

	@Override
	public void onSendFileProgress(int percent) {
	}

	@Override
	public void onRecvFileProgress(int percent) {
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {
	    // A result code of 0 counts as success. Only File results post events; ContactInfo results
	    // from incremental updates are only logged.
	    if (result.getResultCode() == 0) {
		if (result.getTransferedObject() instanceof File) {
		    IwdsLog.d(TAG, "ContactsFile Send file success");
		    syncHandler.obtainMessage(ContactsEvent.SEND_SUCCESS)
			    .sendToTarget();
		} else if (result.getTransferedObject() instanceof ContactInfo) {
		    IwdsLog.d(TAG, "ContactInfo Send file success");
		}
	    } else {
		if (result.getTransferedObject() instanceof File) {
		    IwdsLog.d(TAG, "ContactsFile Send file failed by error code: "
			    + result.getResultCode());
		    syncHandler.obtainMessage(ContactsEvent.SEND_FALIED)
			    .sendToTarget();
		} else if (result.getTransferedObject() instanceof ContactInfo) {
		    IwdsLog.d(TAG, "ContactInfo Send file failed by error code: "
			    + result.getResultCode());
		}
	    }
	}

	@Override
	public void onRequestSendFile(FileInfo info) {
	}

	@Override
	public void onConfirmForReceiveFile() {
	}

	@Override
	public void onCancelForReceiveFile() {
	}

    }

    private final class ContactTransactionModel extends FileTransactionModel {

	public ContactTransactionModel(Context context,
		FileTransactionModelCallback callback, String uuid) {
	    super(context, callback, uuid);
	}

	public void sendContactInfo(ContactInfo info) {
	    IwdsLog.d(TAG, "send to watch Contact info: " + info.toString());
	    // m_transactor is inherited from FileTransactionModel; each ContactInfo is sent as a
	    // separate object.
	    m_transactor.send(info);
	}

	@Override
	public void onDataArrived(Object obj) {
	    super.onDataArrived(obj);
	    if (obj instanceof String) {
		String result = (String) obj;
		// Setting PHONE_MAC_CHANGE and posting the event makes syncHandler resend the whole file
		// when the connected watch is the same one.
		if (result.equals("phone_mac_ischange")) {
		    IwdsLog.d(TAG, "phone mac is change");
		    ContactUtils.setContactsSyncstate(context,
			    ContactUtils.CONTACTS_STATE_PHONE_MAC_CHANGE);
		    syncHandler
			    .obtainMessage(
				    ContactsEvent.SEND_FALIED_CAUSE_PHONEMAC_CHANGE)
			    .sendToTarget();
		}
		// Once the watch confirms the full file, the listener diffs right away and refreshes its
		// snapshot, so later provider changes are sent as increments.
		if (result.equals("contacts_sync_success")) {
		    IwdsLog.d(TAG, "contacts sync success");
		    ContactUtils.setContactsSyncstate(context,
			    ContactUtils.CONTACTS_STATE_SYNC_SUCCESS);
		    contactsListener.ContactsChange();
		}
	    }

	}
    }

    /**
     * Built with the no-argument constructor, so messages run on the thread that constructs the
     * service. Transport callbacks post here instead of changing sync state themselves.
     */
    private Handler syncHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    int syncstate = 0;
	    switch (msg.what) {
	    case ContactsEvent.CHANNEL_AVAILABLE:
	    case ContactsEvent.BACKUP_FINISH:
	    case ContactsEvent.SEND_FALIED_CAUSE_PHONEMAC_CHANGE:
		syncstate = ContactUtils.getContactsSyncstate(context);
		IwdsLog
			.d(
				TAG,
				"sync contacts"
					+ " mIsSameWatch:" + isSameWatch
					+ " syncstate:" + syncstate);
		// A full send happens for a new watch in state BACKUPED, or for the same watch after a
		// failed send or a phone address change. For example, the same watch in state 3
		// (SYNC_FAILED) sends, but the same watch in state 1 (BACKUPED) does not.
		if ((!isSameWatch && syncstate == ContactUtils.CONTACTS_STATE_BACKUPED ||
		    isSameWatch && syncstate == ContactUtils.CONTACTS_STATE_SYNC_FAILED 
		    || isSameWatch && syncstate == ContactUtils.CONTACTS_STATE_PHONE_MAC_CHANGE)) {
		    String contactFile = "";
		    File file;
		    contactFile = Environment.getExternalStorageDirectory()
			    + "/contacts.vcf";
		    file = new File(contactFile);
		    // Without the backup file nothing is sent and the stored state is left unchanged.
		    if (!file.exists()) {
			IwdsLog.e(TAG, "contacts.vcf file is not exists");
			break;
		    }
		    // Marked failed before sending, so the state becomes SYNC_SUCCESS only when the watch
		    // confirms. A transfer that never completes leaves SYNC_FAILED, which the next channel
		    // or backup event retries for the same watch.
		    ContactUtils.setContactsSyncstate(context,
			    ContactUtils.CONTACTS_STATE_SYNC_FAILED);
		    try {
			IwdsLog.d(TAG, "send file to watch :"
				+ file.getAbsolutePath());
			transactionModel.requestSendFile(file.getAbsolutePath());
		    } catch (FileNotFoundException e) {
			e.printStackTrace();
		    }
		}
		// Already synced: send contact edits made since the last snapshot instead of the whole
		// file.
		if (syncstate == ContactUtils.CONTACTS_STATE_SYNC_SUCCESS) {
		    contactsListener.ContactsChange();
		}
		break;
	    case ContactsEvent.SEND_FALIED:
		ContactUtils.setContactsSyncstate(context,
			ContactUtils.CONTACTS_STATE_SYNC_FAILED);
		break;
	    case ContactsEvent.WATCH_CONNECTED:
		DeviceDescriptor device = (DeviceDescriptor) msg.obj;
		String mac = ContactUtils.getWatchMacAddress(context);
		// When no address has been stored, getWatchMacAddress returns its default, and this
		// comparison is made against that default.
		if (mac.equals(device.devAddress)) {
		    isSameWatch = true;
		} else {
		    isSameWatch = false;
		    // A new watch resets the state and has its address stored; a full send then waits for
		    // a later event that finds the state BACKUPED.
		    ContactUtils.setContactsSyncstate(context, ContactUtils.CONTACTS_STATE_UNKNOWN);
		    // sync contacts when watch connected and is a new watch.
		    ContactUtils.setWatchMacAddress(context, device.devAddress);
		    ContactHandler.getInstance(getApplicationContext())
			    .StartReadContactsThread(context);
		    // Takes a fresh id/version snapshot, so later diffs start from the current provider
		    // contents.
		    contactsListener.queryIdAndVersion();
		}
		break;
	    }
	    super.handleMessage(msg);
	}
    };

    /**
     * Singleton observer of the raw-contacts provider that sends incremental contact changes
     * through the static transaction model.
     */
    public static class ContactsListener {
	/**
	 * Column 0 is the raw contact id and column 1 its version; ContactsChange and
	 * queryIdAndVersion read the columns by these indexes.
	 */
	private static final String[] projection = {ContactsContract.RawContacts._ID,
		ContactsContract.RawContacts.VERSION };
	private static ContactsListener instance = null;
	private String tag = "ContactsListener";
	private Context context = null;
	/**
	 * Entries are "id#version" strings, rebuilt on each ContactsChange call.
	 */
	ArrayList<String> changedContacts = new ArrayList<String>();
	ArrayList<String> deletedContacts = new ArrayList<String>();
	ArrayList<String> addedContacts = new ArrayList<String>();

	private ContentObserver contactObserver = new ContentObserver(
		new Handler()) {
	    @Override
	    public void onChange(boolean selfChange) {
		IwdsLog.d(tag, "contacts ContentObserver");
		// Debounces provider changes: each one cancels the pending message and reschedules it 100
		// ms later, so a burst of changes produces one diff.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 100);
	    }
	};

	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		    // Incremental changes are sent only after a successful full sync and while the channel
		    // is available.
		    if (ContactUtils.getContactsSyncstate(context) == ContactUtils.CONTACTS_STATE_SYNC_SUCCESS
			    && channelAvailable) {
			ContactsChange();
		    }
		}
	    };
	};

	ContactHandler contactHandler;

	public ContactsListener(Context context) {
	    this.context = context;
	    contactHandler = ContactHandler.getInstance(this.context);
	    ContentResolver resolver = this.context.getContentResolver();
	    // Passing true also reports changes to URIs below RawContacts, such as a single raw
	    // contact.
	    resolver.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true,
		    contactObserver);
	}

	public void unregisterContentObservers() {
	    ContentResolver resolver = context.getContentResolver();
	    resolver.unregisterContentObserver(contactObserver);
	    // Clearing the singleton lets getInstance build and register a new listener later.
	    instance = null;
	}

	public static ContactsListener getInstance(Context context) {
	    if (instance == null) {
		instance = new ContactsListener(context);
	    }
	    return instance;
	}

	/**
	 * Diffs the current provider rows against the snapshot saved by queryIdAndVersion, sends the
	 * differences, then saves a new snapshot.
	 */
	public void ContactsChange() {
	    changedContacts.clear();
	    addedContacts.clear();
	    deletedContacts.clear();
	    ArrayList<String> tempIdArray = new ArrayList<String>();
	    ArrayList<String> tempVersionArray = new ArrayList<String>();
	    SharedPreferences share = context.getSharedPreferences("sd",
		    Context.MODE_PRIVATE);
	    // Stored as '#'-terminated lists aligned by position, e.g. ids "5#7#" with versions
	    // "2#3#"; split drops the trailing empty piece.
	    String id = share.getString("id", "");
	    String version = share.getString("version", "");
	    String[] ids = id.split("#");
	    String[] versions = version.split("#");
	    Cursor phoneCursor = context.getContentResolver().query(
		    ContactsContract.RawContacts.CONTENT_URI, projection,
		    ContactsContract.RawContacts.DELETED + "==0",
		    null, null);
	    while (phoneCursor.moveToNext()) {
		tempIdArray.add(phoneCursor.getString(0));
		tempVersionArray.add(phoneCursor.getString(1));
	    }
	    phoneCursor.close();
	    // Each stored id is matched against the current rows, and matched rows are removed, so
	    // whatever remains is new. Example: snapshot 5→2, 7→3 against provider rows 5→2, 7→4, 9→1
	    // gives changed "7#4", no deletions, and added "9#1".
	    for (int i = 0; i < ids.length; i++) {
		int tempsize = tempIdArray.size();
		int j = 0;
		for (; j < tempsize; j++) {
		    if (ids[i].equals(tempIdArray.get(j))) {
			if (!versions[i].equals(tempVersionArray.get(j))) {
			    changedContacts.add(tempIdArray.get(j) + "#"
				    + tempVersionArray.get(j));
			    tempIdArray.remove(j);
			    tempVersionArray.remove(j);
			    break;
			} else if (versions[i]
				.equals(tempVersionArray.get(j))) {
			    tempIdArray.remove(j);
			    tempVersionArray.remove(j);
			    break;
			}
		    }
		}
		// tempsize was taken before any removal, so j reaches it only when no row matched; the
		// stored id is then reported as deleted.
		if (j >= tempsize) {
		    deletedContacts.add(ids[i] + "#" + versions[i]);
		}
	    }
	    for (int i = 0, size = tempIdArray.size(); i < size; i++) {
		addedContacts.add(tempIdArray.get(i) + "#"
			+ tempVersionArray.get(i));
	    }
	    // The snapshot is refreshed after sending, so the same changes are not sent again.
	    sendContactChanges();
	    queryIdAndVersion();
	}

	/**
	 * Sends changes first, then deletions, then additions, each as a ContactInfo with operation 1,
	 * 2 or 0.
	 */
	private void sendContactChanges() {
	    String[] arr;
	    for (int i = 0, size = changedContacts.size(); i < size; i++) {
		IwdsLog.d(tag, "changedContacts: " + changedContacts.get(i));
		arr = changedContacts.get(i).split("#");
		// Skips entries whose split yields no pieces, such as a bare "#".
		if (arr.length == 0) {
		    continue;
		}
		// One raw contact id can yield several ContactInfo objects; each is sent with the same
		// operation.
		for (ContactInfo info : contactHandler.getContactInfo(arr[0])) {
		    info.operation = 1;
		    transactionModel.sendContactInfo(info); // modified
							    // contact
		}
	    }
	    for (int i = 0, size = deletedContacts.size(); i < size; i++) {
		IwdsLog.d(tag, "deletedContacts: " + deletedContacts.get(i));
		arr = deletedContacts.get(i).split("#");
		if (arr.length == 0) {
		    continue;
		}
		// A deleted contact is no longer in the provider, so only its id is sent, with an empty
		// second field.
		ContactInfo info = new ContactInfo(arr[0], "");
		info.operation = 2;
		transactionModel.sendContactInfo(info); // deleted contact
	    }
	    for (int i = 0, size = addedContacts.size(); i < size; i++) {
		IwdsLog.d(tag, "addedContacts: " + addedContacts.get(i));
		arr = addedContacts.get(i).split("#");
		if (arr.length == 0) {
		    continue;
		}
		for (ContactInfo info : contactHandler.getContactInfo(arr[0])) {
		    info.operation = 0;
		    transactionModel.sendContactInfo(info); // added contact
		}
	    }
	}

	/**
	 * Replaces the "sd" snapshot with the ids and versions of all non-deleted raw contacts.
	 */
	public void queryIdAndVersion() {
	    SharedPreferences share = context.getSharedPreferences("sd",
		    Context.MODE_PRIVATE);
	    SharedPreferences.Editor clear = share.edit();
	    // Clears before querying, so if the query returns null the snapshot stays empty.
	    clear.clear();
	    clear.commit();
	    Cursor phoneCursor = context.getContentResolver().query(
		    ContactsContract.RawContacts.CONTENT_URI, projection, 
		    ContactsContract.RawContacts.DELETED + "==0", 
		    null, null);
	    if (phoneCursor == null) {
		IwdsLog.i(tag, "phoneCursor is null");
		return;
	    }
	    String version = "";
	    String id = "";
	    while (phoneCursor.moveToNext()) {
		// Builds the '#'-terminated strings that ContactsChange splits; e.g. ids 5 and 7 give
		// "5#7#".
		id = id + phoneCursor.getString(0) + "#";
		version = version + phoneCursor.getString(1) + "#";
	    }
	    share = context.getSharedPreferences("sd", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = share.edit();
	    edit.putString("id", id);
	    edit.putString("version", version);
	    edit.commit();
	    phoneCursor.close();
	}
    }
}
