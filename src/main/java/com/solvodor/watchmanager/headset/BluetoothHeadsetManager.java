package com.solvodor.watchmanager.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Holds the headset profile proxy, so the watch's headset link can be dropped when the watch
 * goes away.
 */
public class BluetoothHeadsetManager implements BluetoothProfile.ServiceListener {

	private static BluetoothHeadsetManager instance;
	/**
	 * Static, so the static isBlueToothHeadsetConnected sees the same proxy. It is set and cleared
	 * only by the profile callbacks and by cancellationBluetoothHeadset.
	 */
	private static BluetoothHeadset headset;

	private boolean initialized;

	public static synchronized BluetoothHeadsetManager getDefault() {
		if (instance == null) {
			instance = new BluetoothHeadsetManager();
		}
		return instance;
	}

	public boolean isInitialize() {
		return initialized;
	}

	/**
	 * Asks for the headset proxy; it arrives later in onServiceConnected.
	 */
	public void initialize(Context context) {
		// True means only that the request was accepted. headset stays null until
		// onServiceConnected, so breakBluetoothHeadset returns false until then.
		initialized = BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, this,
				BluetoothProfile.HEADSET);
	}

	public void cancellationBluetoothHeadset() {
		if (headset != null) {
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headset);
			headset = null;
		}
		// Reset even when no proxy had arrived, so a later initialize asks again.
		initialized = false;
	}

	public static boolean isBlueToothHeadsetConnected() {
		return headset != null && !headset.getConnectedDevices().isEmpty();
	}

	/**
	 * Calls the headset's hidden disconnect method by reflection, as the contact settings do;
	 * true when the headset link of that device was dropped.
	 */
	public boolean breakBluetoothHeadset(String address) {
		if (headset == null) {
			return false;
		}
		try {
			// Looked up on the proxy's own runtime class. A missing method, a refused call or a
			// malformed address all land in the catch and give false.
			Method method = headset.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
			method.setAccessible(true);
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			// The reflective result is unboxed to the method's boolean answer.
			return (Boolean) method.invoke(headset, device);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		headset = (BluetoothHeadset) proxy;
	}

	@Override
	public void onServiceDisconnected(int profile) {
		headset = null;
	}
}
