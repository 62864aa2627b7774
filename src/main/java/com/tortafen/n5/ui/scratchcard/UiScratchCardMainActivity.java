/*
 * Gates the app on the scratch card licence. Each time the screen resumes it asks LicenseHelper; a
 * pass forwards to the declare screen with the launcher request read from the start bundle, then
 * closes this screen. A failed check leaves the register and leave buttons showing. Coming back
 * from the register flow resumes this screen and so runs the check again.
 */
package com.tortafen.n5.ui.scratchcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.CloseActivity;
import com.tortafen.R;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.utility.auther.LicenseHelper;

/**
 * Scratch card licence screen. A card that passes the licence check goes on to the app (with the
 * page asked for in LAUNCHER_REQ); otherwise it offers to register a card or to leave.
 */
public class UiScratchCardMainActivity extends BaseActivity
{
	Button registerButton;
	Button leaveButton;
	String mLauncherReq;

	@Override
	protected void onResume()
	{
		super.onResume();
		// The check runs on every resume, so a card registered through the intro screen is picked
		// up as soon as the user returns here.
		LicenseHelper.hasLicensePermisson(this, new LicenseHelper.CheckResultImple()
		{
			@Override
			public void onSuccess()
			{
				Intent intent = UIDeclareActivity.createIntent(UiScratchCardMainActivity.this);
				// mLauncherReq stays null when the start bundle lacked the key, and it is passed
				// on unchanged.
				intent.putExtra("LAUNCHER_REQ", mLauncherReq);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFail()
			{
			}
		});
	}

	@Override
	public void findViews()
	{
		registerButton = (Button) findViewById(R.id.button_register);
		leaveButton = (Button) findViewById(R.id.button_leave);
	}

	@Override
	public void setListener()
	{
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga001_action_scratch_card_main_auth);
				Intent intent = new Intent(UiScratchCardMainActivity.this, UiScratchCardIntroActivity.class);
				intent.putExtra(ScratchCardHelper.IS_COME_FROM_SCRATCH_CARD_MAIN, true);
				startActivity(intent);
			}
		});
		leaveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga003_action_scratch_card_main_exit);
				// The shutdown screen is started before this one finishes, so the app closes
				// through it rather than just dropping back.
				startActivity(CloseActivity.createShutDownIntent(UiScratchCardMainActivity.this));
				finish();
			}
		});
	}

	@Override
	protected void getBundle(Bundle b)
	{
		if (b != null)
		{
			mLauncherReq = b.getString("LAUNCHER_REQ");
		}
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.ui_scratch_card_main;
	}
}
