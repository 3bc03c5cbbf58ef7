/*
 * Keeps the watch's locale and time in step with the phone over two data channels and reports
 * whether the link to the watch is up. Channel callbacks, system broadcasts and send results all
 * post messages to one handler, which sends the locale (1), sends a time record (3), or checks a
 * send result (2 and 4) and retries failures. A hasMessages check before each post keeps at most
 * one message of each kind pending, so bursts of events collapse into one send. Callers take the
 * single instance from getInstance, call startTransaction, and later stopTransaction.
 */
package com.solvodor.watchmanager.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.LocaleTransactionModel;
import com.solvodor.iwds.datatransactor.elf.SyncTimeInfo;
import com.solvodor.iwds.datatransactor.elf.SyncTimeTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.Model;
import com.solvodor.watchmanager.db.Operator;

import java.util.Locale;

/**
 * 用于同步手机和手表系统信息：时间、语言。
 * <p>可以注册DeviceModelCallback来获取手表和手机Link是否连接</p>
 * */
public class DeviceModel extends Model<DeviceInfo> {
	private Context context;
	private static DeviceModel instance;
	/**
	 * Last link state reported by the time channel; given at once to each DeviceModelCallback
	 * registered later.
	 */
	private boolean linkConnected = false;
	/**
	 * Set by each channel's onChannelAvailable; while false, the handler drops that channel's send
	 * messages.
	 */
	private boolean syncTimeReady = false;
	private boolean localeReady = false;

	private static SyncTimeTransactionModel syncTimeModel;
	private static LocaleTransactionModel localeModel;
	private SystemChangeReceiver receiver;

	/**
	 * Consecutive failures per channel, reset only by a success. A retry is posted while the count
	 * before the increment is below 3, so the first failure plus three failed retries ends
	 * retrying at a count of 4.
	 */
	private static int syncTimeRetries = 0;
	private static int localeRetries = 0;

	/**
	 * Built without a Looper, so it runs on the looper of the thread that first calls getInstance;
	 * that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (localeReady) {
					IwdsLog.i(DeviceModel.this, "+++++++Synchronous locale to watch");
					// Read at handling time, so locale changes collapsed into this one message are
					// still covered.
					Locale locale = Locale.getDefault();
					localeModel.send(locale);
				}
				break;
			case 2:
				// arg1 carries the send's result code; 0 is success, anything else a failure.
				if (msg.arg1 == 0) {
					localeRetries = 0;
					IwdsLog.d(DeviceModel.this, "+++++++Synchronous Language success .");
				} else {
					IwdsLog.d(DeviceModel.this, "+++++++Synchronous Language fail .");
					// The count rises even when a send is already pending; that pending send then
					// stands in as the retry.
					if (localeRetries++ < 3 && !hasMessages(1)) {
						IwdsLog.i(DeviceModel.this,
								"+++++++Synchronous locale to watch again :"
										+ localeRetries);
						this.obtainMessage(1).sendToTarget();
					}
				}
				break;
			case 3:
				if (syncTimeReady) {
					SyncTimeInfo syncTimeInfo = new SyncTimeInfo();
					syncTimeModel.send(syncTimeInfo);
					IwdsLog.d(DeviceModel.this, "+++++++Synchronous time to watch");
					IwdsLog.d(DeviceModel.this, syncTimeInfo.toString());
				}
				break;
			case 4:
				if (msg.arg1 == 0) {
					syncTimeRetries = 0;
					IwdsLog.d(DeviceModel.this, "+++++++Synchronous time success .");
				} else {
					IwdsLog.d(DeviceModel.this, "+++++++Synchronous time fail .");
					if (syncTimeRetries++ < 3 && !hasMessages(3)) {
						IwdsLog.i(DeviceModel.this,
								"+++++++Synchronous time to watch again :"
										+ syncTimeRetries);
						this.obtainMessage(3).sendToTarget();
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Link events from the locale channel are ignored; link state comes only from the time
	 * channel.
	 */
	private LocaleTransactionModel.LocaleTransactionModelCallback localeCallback = new LocaleTransactionModel.LocaleTransactionModelCallback() {
		@Override
		public void onRequestFailed() {
		}

		@Override
		public void onObjectArrived(Object object) {
		}

		@Override
		public void onChannelAvailable(boolean available) {
			// Posts even when the channel went away; the handler then sees localeReady false and
			// drops the message.
			localeReady = available;
			if (!handler.hasMessages(1))
				handler.obtainMessage(1).sendToTarget();
		};

		@Override
		public void onLinkConnected(DeviceDescriptor deviceDescriptor,
				boolean running) {
		}

		@Override
		public void onRequest() {
			if (!handler.hasMessages(1))
				handler.obtainMessage(1).sendToTarget();
		}

		@Override
		public void onSendResult(DataTransactor.DataTransactResult result) {
			if (!handler.hasMessages(2))
				handler.obtainMessage(2, result.getResultCode(), 0)
						.sendToTarget();
		}
	};
	private SyncTimeTransactionModel.SyncTimeTransactionModelCallback syncTimeCallback = new SyncTimeTransactionModel.SyncTimeTransactionModelCallback() {
		@Override
		public void onRequestFailed() {
		}

		@Override
		public void onObjectArrived(Object object) {
		}

		@Override
		public void onLinkConnected(DeviceDescriptor deviceDescriptor,
				boolean running) {
			for (Callback callback : mCallbacks) {
				if (callback instanceof DeviceModelCallback) {
					((DeviceModelCallback) callback).onLinkConnected(running);
				}
			}
			linkConnected = running;			
		}

		@Override
		public void onChannelAvailable(boolean available) {
			syncTimeReady = available;
			if (!handler.hasMessages(3))
				handler.obtainMessage(3).sendToTarget();
		}

		@Override
		public void onRequest() {
			if (!handler.hasMessages(3))
				handler.obtainMessage(3).sendToTarget();
		}

		@Override
		public void onSendResult(DataTransactor.DataTransactResult result) {
			if (!handler.hasMessages(4))
				handler.obtainMessage(4, result.getResultCode(), 0)
						.sendToTarget();
		}
	};

	/**
	 * 实现此回调获取手表是否连接成功
	 * */
	public static interface DeviceModelCallback extends Callback<DeviceInfo> {
		void onLinkConnected(boolean isConnected);
	}

	/**
	 * Private: use getInstance. Each static channel model is made once, with its fixed channel
	 * identifier and this instance's callback.
	 */
	private DeviceModel(Context context) {
		super(context);
		this.context = context;
		if (localeModel == null) {
			localeModel = new LocaleTransactionModel(this.context,
					localeCallback, "735f9b94-c67b-5a2a-20d1-79c29ed7a300");
		}

		if (syncTimeModel == null) {
			syncTimeModel = new SyncTimeTransactionModel(this.context,
					syncTimeCallback, "bb1609ec-d29d-11e4-ab8f-5404a6abe086");
		}
	}

	@Override
	public Operator<DeviceInfo> getOperator(Context context) {
		return null;
	}

	/**
	 * 获取单例实例
	 * */
	public synchronized static DeviceModel getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceModel(context);
		}
		return instance;
	}

	/**
	 * 启动时间和语言同步
	 * */
	public void startTransaction() {
		localeModel.start();
		syncTimeModel.start();
		receiver = new SystemChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 停止时间和语言同步
	 * */
	public void stopTransaction() {
		// Expects a prior startTransaction, since it unregisters the receiver that call created.
		localeModel.stop();
		syncTimeModel.stop();
		context.unregisterReceiver(receiver);
	}

	@Override
	public void registCallback(Callback<DeviceInfo> callback) {
		super.registCallback(callback);
		// A new DeviceModelCallback gets the current link state at once instead of waiting for the
		// next change.
		if (callback instanceof DeviceModelCallback) {
			((DeviceModelCallback) callback).onLinkConnected(linkConnected);

		}
	}

	private final class SystemChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			IwdsLog.d(DeviceModel.this, "action:" + action);
			// Configuration changes count as possible language changes.
			if (Intent.ACTION_LOCALE_CHANGED.equals(action)
					|| Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {// Language
				if (!handler.hasMessages(1))
					handler.obtainMessage(1).sendToTarget();
			} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_DATE_CHANGED.equals(action)) {// time
				if (!handler.hasMessages(3))
					handler.obtainMessage(3).sendToTarget();
			}
		}

	}
}
