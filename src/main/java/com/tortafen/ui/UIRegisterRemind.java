package com.tortafen.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortafen.R;

import d2.AppCleaner;

import e3.GpsLogFiles;
import e3.LogUtil;
import e3.NetworkUtil;

import l3.SerialDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class UIRegisterRemind extends Activity {

	EditText serialEdit;
	Button confirmButton;
	Button leaveButton;
	ImageView logoView;

	private int clickCount = 0;

	View.OnClickListener unknownVersionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.logError(UIRegisterRemind.this, true, "未定義的版本");
		}
	};

	public void bindViews() {
		serialEdit = (EditText) findViewById(R.id.editText);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		leaveButton = (Button) findViewById(R.id.btnLeave);
		logoView = (ImageView) findViewById(R.id.imageView_logo);
	}

	public void hideActionBar(Activity activity) {
		try {
			// NoSuchMethodError is caught for platforms where Activity has no getActionBar.
			if (activity.getActionBar() != null)
				activity.getActionBar().hide();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		};
	}

	public void exitApp() {
		// AppCleaner.clear runs before the process is terminated by System.exit.
		AppCleaner.clear();
		System.exit(0);
		finish();
	}

	private void loadSerial() {
		File serialFile = getSerialFile();
		try {
			BufferedReader read = new BufferedReader(new FileReader(serialFile));
			// Only the first line of the file is read. It is decoded and shown only if it passes
			// AppCleaner.isValid. A missing file leaves the field empty.
			String code = read.readLine();

			if(AppCleaner.isValid(code)) {
				code = SerialDecoder.decode(code);
				serialEdit.setText(code);
			}

			read.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getSerialFile() {
		String serialFileName = GpsLogFiles.getSerialPath(this);
		return new File(serialFileName);
	}

	private boolean reachedClickLimit() {
		return clickCount >= 20;
	}

	private void bindConfirmClick() {
		// Confirm only logs an error and takes no other action.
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

				// The message appears on the 20th tap and on every tap after it. The count is
				// never reset.
				if (reachedClickLimit()) {
					NetworkUtil.showMessage(UIRegisterRemind.this, "開啟SerialNumber儲存模式");
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is inflated again, so views must be rebound, listeners reattached and the
		// serial reloaded. clickCount carries over.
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
