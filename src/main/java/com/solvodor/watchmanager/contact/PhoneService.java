/*
 * Relays call events between the phone and the watch over a PhoneStateTransactionModel. After
 * onStartCommand, each call-state change is sent to the watch with the caller's name, unless a
 * Bluetooth headset is connected or call notices are turned off in the "contact" preferences. From
 * the watch, state 0 ends the current call, and state 21 sends an SMS reply, records it as sent
 * and ends the call. Each time the channel becomes available, the quick-reply texts are pushed to
 * the watch as PhoneState objects with state -1.
 */
package com.solvodor.watchmanager.contact;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.PhoneState;
import com.solvodor.iwds.datatransactor.elf.PhoneStateTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;

public class PhoneService extends Service implements PhoneStateTransactionModel.PhoneStateCallback {
    private static PhoneStateTransactionModel transactionModel;
    private String[] smsArray;
    private BluetoothAdapter bluetoothAdapter;
    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
	@Override
	public void onCallStateChanged(int state, String number) {
	    IwdsLog.d(this, "Phone state has changed." + "The current state is "
		    + state + "of the number is " + number);
	    // With a headset connected the call is left to the headset, and nothing is sent to the
	    // watch.
	    boolean bluetoothConnected = bluetoothAdapter
		    .getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
	    if (bluetoothConnected) {
		IwdsLog
			.w(this,
				"BluetoothHeadset is connected.Use Bluetooth to control this call.");
		return;
	    }
	    
	    SharedPreferences contactPref = getSharedPreferences("contact", MODE_PRIVATE);
	    // Defaults to enabled when the option has never been set.
	    boolean phoneEnable = contactPref.getBoolean("phone", true);
	    if (!phoneEnable) {
		IwdsLog.w(this, "Phonecall's notice is disabled by User!");
		return;
	    }

	    PhoneState mPhoneState = new PhoneState();
	    mPhoneState.state = state;
	    mPhoneState.number = number;
	    mPhoneState.name = Utils.queryNameByNum(number,
		    PhoneService.this);

	    IwdsLog.d(this, "Send this PhoneState to watch:" + mPhoneState);

	    transactionModel.send(mPhoneState);
	}
    };

    public static class PhoneBinder extends Binder {

	/**
	 * Holds the first service passed in; every later call returns the same binder.
	 */
	private static PhoneBinder instance = null;

	private PhoneService service = null;

	private PhoneBinder(PhoneService service) {
	    this.service = service;
	}

	public static synchronized PhoneBinder getInstance(PhoneService service) {
	    if (instance == null) {
		instance = new PhoneBinder(service);
	    }

	    return instance;
	}

	public PhoneStateTransactionModel getTransactionModel() {
	    // The model is the static field, so this returns whichever model the current service
	    // created.
	    return service == null ? null : transactionModel;
	}
    }

    @Override
    public IBinder onBind(Intent intent) {
	return PhoneBinder.getInstance(this);
    }

    @Override
    public void onCreate() {
	super.onCreate();

	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

	if (transactionModel == null) {
	    transactionModel = new PhoneStateTransactionModel(this, this,
		    "3e164e8e-57c9-0e70-5635-04059ed9c5ee");
	}
	transactionModel.start();

	smsArray = getResources().getStringArray(R.array.sms);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// Registering here means call events start only once the service is started, not when it is
	// merely bound.
	telephonyManager.listen(phoneStateListener,
		PhoneStateListener.LISTEN_CALL_STATE);

	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
	if (transactionModel != null) {
	    transactionModel.stop();
	    transactionModel = null;
	}
	// LISTEN_NONE stops call-state callbacks for this listener.
	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	super.onDestroy();
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onObjectArrived(PhoneState obj) {
	IwdsLog.i(this, "Received a PhoneState from watch:" + obj);

	switch (obj.state) {
	case 0:{
	    endPhoneCall();
	    break;}
	case 21: {
	    String number = obj.number;
	    // For state 21 the name field carries the reply text.
	    String message = obj.name;

	    PendingIntent piSend = PendingIntent.getBroadcast(this, 0,
		    new Intent(), 0);

	    SmsManager.getDefault().sendTextMessage(number, null, message,
		    piSend, null);

	    ContentValues values = new ContentValues(9);

	    values.put("address", number);

	    values.put("date", System.currentTimeMillis());

	    // Type 2 stores the row as a sent message in the SMS provider.
	    values.put("type", 2);

	    values.put("body", message);

	    ContentResolver resolver = getContentResolver();

	    resolver.insert(Uri.parse("content://sms"), values);
	    
	    endPhoneCall();
	}
	    break;
	}
    }

    @Override
    public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {

    }

    @Override
    public void onChannelAvailable(boolean available) {
	if (available) {
	    String keyPrefix = "sms_";
	    
	    // Key i is "sms_" + i, and a text saved under that key in SmsListFragment replaces the
	    // resource default. E.g. with only "sms_1" saved, index 1 sends the saved text and the
	    // other indexes send their resource entries.
	    for (int i = 0; i < smsArray.length; i++) {

		SharedPreferences smsPreferences = getSharedPreferences("sms",
			MODE_PRIVATE);

		String key = keyPrefix + i;
		String defaultValue = i < smsArray.length ? smsArray[i] : null;
		String message = smsPreferences.getString(key, defaultValue);

		if (message != null) {
		    PhoneState mPhoneState = new PhoneState();
		    mPhoneState.state = -1;
		    // The number field carries the preference key and the name field the reply text.
		    mPhoneState.number = key;
		    mPhoneState.name = message;

		    transactionModel.send(mPhoneState);
		}
	    }
	}
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {

    }

    private void endPhoneCall()
    {
	// endCall may throw, for example a SecurityException without the needed permission; the
	// exception is only printed.
	try {
	    ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
}
