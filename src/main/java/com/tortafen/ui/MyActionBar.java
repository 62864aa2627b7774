/*
 * Builds a custom action bar for an activity that shows date, AM/PM period and time, a Bluetooth
 * icon and a signal icon. init must be called before the views are used, since it finds them,
 * reads the Bluetooth state, creates the shared signal manager and fills in the time. timeReceiver
 * and bluetoothReceiver are exposed for the caller to register, and on a broadcast they refresh
 * the time text or the Bluetooth icon. Signal state lives in static fields shared by all
 * instances. setSignalImage posts a message to SignalStateHandler, which swaps the icon only when
 * the level changes.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MySignalManager;
import com.tortafen.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyActionBar {

	public static boolean IS_BLUETOOTH_EXIST = false;

	/**
	 * Static, so the action bar from the last init is the one kept.
	 */
	static ActionBar actionBar;
	TextView actionBarText_date, actionBarText_period, actionBarText_time;
	ImageView actionBarIcon_bluetooth;
	public final MyTimeChangeReceiver timeReceiver = new MyTimeChangeReceiver();
	public final MyBluetoothReceiver bluetoothReceiver = new MyBluetoothReceiver();

	static MySignalManager signalManager;
	static ImageView actionBarIcon_signal;
	static int signalStrengthLevel;

	private final Locale locale = Locale.TAIWAN;
	/**
	 * The pattern has one space, so splitting on it gives the date part and the time part, for
	 * example "03月05日 2:07" becomes "03月05日" and "2:07".
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM月dd日 h:mm", locale);
	private final SimpleDateFormat datePeriod = new SimpleDateFormat("a",
			locale);

	Activity mActivity;

	public MyActionBar(Activity activity) {
		mActivity = activity;
	}

	public void init() {
		setCustomActionBarAndFindViews(mActivity);
		initBluetoothState();
		initSignalManager();

		updateDateAndTime();
	}

	// 將actionBar改為客製化顯示，並取得相關圖示文字
	private void setCustomActionBarAndFindViews(Activity activity) {
		// Custom ActionBar
		try {
			actionBar = activity.getActionBar();
			// Without an action bar the views stay null, and setDateTimeVisible and setSignalImage
			// dereference them.
			if (actionBar == null)
				return;

			actionBar.setCustomView(R.layout.actionbar_custom_view);

			actionBarText_date = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionBarText_date);
			actionBarText_period = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionBarText_period);
			actionBarText_time = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionBarText_time);

			actionBarIcon_bluetooth = (ImageView) actionBar.getCustomView()
					.findViewById(R.id.actionBarIcon_bluetooth);

			actionBarIcon_signal = (ImageView) actionBar.getCustomView()
					.findViewById(R.id.actionBarIcon_signal);
			// MIN_VALUE means no level yet, so the first signal message always sets an icon.
			signalStrengthLevel = Integer.MIN_VALUE;

			// Outside debug mode the signal icon stays hidden.
			if (!DebugHelper.checkOpen()) {
				actionBarIcon_signal.setVisibility(View.GONE);
			}

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.head_icon_back);

			int actionBarMode = 0;

			actionBarMode |= ActionBar.DISPLAY_SHOW_CUSTOM;

			actionBarMode |= ActionBar.DISPLAY_SHOW_TITLE;

			actionBarMode |= ActionBar.DISPLAY_SHOW_HOME;

			actionBar.setDisplayOptions(actionBarMode);

			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

		} catch (NoSuchMethodError e) {
			// Only NoSuchMethodError is caught, and setup stops at the failing call, so views
			// found after it can remain null.
			e.printStackTrace();
		}
	}

	// 並非真為目前時間，而是目前藍芽開啟狀態。
	private void initBluetoothState() {
		// A null adapter means the device has no Bluetooth, and IS_BLUETOOTH_EXIST records this
		// for all instances.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			setBluetoothIsOpen(adapter.isEnabled());
			IS_BLUETOOTH_EXIST = true;
		} else {
			setBluetoothIsOpen(false);
			IS_BLUETOOTH_EXIST = false;
		}
	}

	private void initSignalManager() {
		// The manager is created once and reused by later instances, so it keeps the activity
		// given at the first init.
		if (signalManager == null) {
			signalManager = new MySignalManager(mActivity);
		}
	}

	// 取得並切換目前的系統時間
	public void updateDateAndTime() {
		Date date = new Date();
		String dateTime[] = dateFormat.format(date).split(" ");
		String dateperiod = datePeriod.format(date);
		// Returns when the views were not found, for example when the activity has no action bar.
		if (actionBarText_date == null)
			return;
		actionBarText_date.setText(dateTime[0]);
		actionBarText_period.setText(dateperiod);
		actionBarText_time.setText(dateTime[1]);
	}

	private void setBluetoothIsOpen(boolean isEnable) {
		if (actionBarIcon_bluetooth != null) {
			if (isEnable) {
				actionBarIcon_bluetooth.setVisibility(View.VISIBLE);

				// The icon shows only in debug mode, even while Bluetooth is on.
				if (!DebugHelper.checkOpen())
					actionBarIcon_bluetooth.setVisibility(View.GONE);

			} else {
				actionBarIcon_bluetooth.setVisibility(View.GONE);
			}
		}
	}

	public MySignalManager.MyWifiStateReceiver getWifiStateReceiver() {
		// signalManager is set in init, so this needs an earlier init in the process.
		return signalManager.wifiStateReceiver;
	}

	// SignalManager 主要接收訊息
	public void updateSignal() {
		signalManager.signalUpdate();
	}

	// callback SignalManager 自己的訊息handler更新手機網路訊號icon，
	// 訊號改變才更新圖片，減少處理資源耗費
	public static void setSignalImage(int signalStrengthIcon,
			int signalStrengthLevel) {
		Message message = new Message();
		message.arg1 = signalStrengthIcon;
		message.arg2 = signalStrengthLevel;

		// Each call makes a new Handler bound to the calling thread's Looper, so the caller needs
		// a Looper and the icon is changed on that thread.
		SignalStateHandler signalStateHandler = new SignalStateHandler();
		signalStateHandler.sendMessage(message);
	}

	public void setDateTimeVisible(boolean isVisible) {
		if (isVisible) {
			// The three views exist only after init found them in the custom view.
			actionBarText_date.setVisibility(View.VISIBLE);
			actionBarText_period.setVisibility(View.VISIBLE);
			actionBarText_time.setVisibility(View.VISIBLE);
		} else {
			actionBarText_date.setVisibility(View.GONE);
			actionBarText_period.setVisibility(View.GONE);
			actionBarText_time.setVisibility(View.GONE);
		}
	}

	// 真正切換圖片
	static class SignalStateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 若訊號改變才更新圖片
			if (signalStrengthLevel != msg.arg2) {
				actionBarIcon_signal.setImageResource(msg.arg1);
				signalStrengthLevel = msg.arg2;
			}

		}
	}

	// 接收時間變換的廣播，並設定時間UI
	public class MyTimeChangeReceiver extends BroadcastReceiver {

		private MyTimeChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Triggered by the time broadcasts the caller registers this receiver for.
			updateDateAndTime();
		}
	}

	// 這是用來接收藍芽開關的狀態，改變藍芽icon
	public class MyBluetoothReceiver extends BroadcastReceiver {

		private MyBluetoothReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The default of -1 matches no case, so an intent without the extra is ignored, as
				// are the turning on and turning off states.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, -1);

				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					setBluetoothIsOpen(false);
					break;

				case BluetoothAdapter.STATE_ON:
					setBluetoothIsOpen(true);
					break;

				case BluetoothAdapter.ERROR:

					Utility.showToast(mActivity, R.string.bt_error);
					break;

				}

			}
		}
	}

}
