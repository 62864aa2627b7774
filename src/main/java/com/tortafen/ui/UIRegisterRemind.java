/*
 * Shows the register reminder screen, with the serial field prefilled from AuthManager. The
 * confirm button only shows a toast. The leave button clears the shortcut notification and ends
 * the process. Tapping the logo counts toward a toast shown from the twentieth tap on. onCreate
 * and onConfigurationChanged both set the layout, then bind views, listeners and the serial in
 * that order, since the listeners and the serial need the bound views.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortafen.R;

import com.tortafen.utility.AuthManager;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.Utility;

public class UIRegisterRemind extends Activity {

	EditText serialEdit;
	Button confirmButton;
	Button leaveButton;
	ImageView logoView;

	/**
	 * Not reset when the layout is rebuilt, so taps made before a configuration change still
	 * count.
	 */
	private int clickCount = 0;

	View.OnClickListener unknownVersionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.showToast(UIRegisterRemind.this, "未定義的版本");
		}
	};

	public void bindViews() {
		serialEdit = (EditText) findViewById(R.id.editText);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		leaveButton = (Button) findViewById(R.id.btnLeave);
		logoView = (ImageView) findViewById(R.id.imageView_logo);
	}

	/**
	 * Catching NoSuchMethodError lets the screen open on platforms that lack getActionBar.
	 */
	public void hideActionBar(Activity activity) {
		try {
			if (activity.getActionBar() != null)
				activity.getActionBar().hide();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		};
	}

	public void exitApp() {
		// The notification is cleared before the process is terminated by System.exit.
		NotificationHelper.clearShortcut(this);
		System.exit(0);
		finish();
	}

	private void loadSerial() {
		// The register number kept in the user data folder; a missing or malformed one leaves
		// the field empty.
		String code = AuthManager.GetNaviKingRegisterNumberFromFile();
		if (code != null) {
			serialEdit.setText(code);
		}
	}

	/**
	 * True from the 20th tap on, so the 19th tap shows nothing and the 20th and every later tap
	 * show the toast.
	 */
	private boolean reachedClickLimit() {
		return clickCount >= 20;
	}

	private void bindConfirmClick() {
		confirmButton.setOnClickListener(unknownVersionListener);
	}

	public void setupListeners() {

		bindConfirmClick();

		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});

		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;

				if (reachedClickLimit()) {
					Utility.showToast(UIRegisterRemind.this, "開啟SerialNumber儲存模式");
				}
			}
		});

	}

	/**
	 * The new layout replaces every view, so the references and listeners are bound again and the
	 * serial is reloaded.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.info_register_remind);
		bindViews();
		setupListeners();
		loadSerial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_register_remind);

		hideActionBar(this);

		bindViews();
		setupListeners();
		loadSerial();
	}
}
