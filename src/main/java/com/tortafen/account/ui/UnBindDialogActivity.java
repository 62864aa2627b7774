/*
 * Shows a fixed-size dialog that disables the home key and cannot be dismissed by an outside
 * touch. Its title counts down the seconds of an 11-second timer, and when the timer finishes it
 * calls ItsBroadcastApi.factoryReset and closes. onDestroy cancels the timer, so a dialog
 * destroyed before the countdown ends never triggers the reset.
 */
package com.tortafen.account.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.R;

public class UnBindDialogActivity extends BaseActivity {

	/* Views */
	TextView mTextViewTitle, mTextViewMessage;

	private CountDownTimer mCountDownTimer;

	@Override
	public int getLayoutId() {
		return R.layout.activity_unbind_dialog;
	}

	@Override
	public void findViews() {
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mTextViewMessage = (TextView) findViewById(R.id.textView_message);
	}

	@Override
	public void setupViews() {
		// 禁用 & 關閉 home button
		ItsBroadcastApi.setHomeKeyEnabled(this, false);
		setFinishOnTouchOutside(false);
		// The window size is given in pixels, 680 by 420.
		getWindow().setLayout(680, 420);
		mTextViewMessage.setText(R.string.unBindingHardwareWebService_content);
		mCountDownTimer = new CountDownTimer(11000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Integer division truncates the remaining milliseconds, so 9,600 ms left shows 9
				// in the title's format string.
				int remaintime = (int) (millisUntilFinished / 1000);
				mTextViewTitle.setText(getString(
						R.string.unBindingHardwareWebService_title, remaintime));
			}

			public void onFinish() {
				// 解除車機還原設定
				ItsBroadcastApi.factoryReset(UnBindDialogActivity.this);
				finish();
			}
		}.start();
	}

	@Override
	public void setupListeners() {

	}

	@Override
	public void getBundle() {

	}

	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null) {
			// Without this cancel, the timer could still reach onFinish and call factoryReset
			// after the activity is gone.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
