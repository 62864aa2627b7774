/*
 * Activity that clears its window background through BaseActivity and locks orientation to sensor
 * landscape on create.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class NullBackgroundActivity extends Activity {

	// 將背景設為空，不影響父類別以及其使用背景的子類別
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.setBackgroundDrawableNull(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}
}
