/*
 * Intro screen for scratch-card registration that offers an automatic and a manual path, each
 * opening UiScratchCardInputActivity with mode 1 or 2. Right after creation the manual button is
 * disabled, grayed and set to GONE, so only the automatic path can be tapped. getBundle stores the
 * entry flag in a static field, and backToPrevious later reads it to choose between the
 * scratch-card main screen and the trial times-up screen. The toolbar home item and the back key
 * both go through backToPrevious.
 */
package com.tortafen.n5.ui.scratchcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DialogAgent;
import com.tortafen.widget.SettingsButtonWidget;

public class UiScratchCardIntroActivity extends BaseActivity
{
	private SettingsButtonWidget btnAuto;
	private SettingsButtonWidget btnManual;
	/**
	 * Static, so every instance shares it and it keeps the last value read by getBundle; true
	 * sends back navigation to the main screen.
	 */
	private static boolean isComeFromMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setGACategoryName(R.string.ga_category_scratch_card_intro);
		// setWidgetTextSize dereferences btnAuto and btnManual, so findViews must have set them
		// before this point or a NullPointerException follows.
		setWidgetTextSize();
		setButtonWidgetDisable();
	}
	
	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_event_scratch_card_intro_page);
	}

	/**
	 * Looks up the same view that findViews stores in btnManual; GONE also removes its space from
	 * the layout.
	 */
	private void setButtonWidgetDisable() {
		SettingsButtonWidget btn = (SettingsButtonWidget) findViewById(R.id.button_manual);
		btn.setWidgetEnable(false);
		btn.setTitleTextColor(R.color.gray);
		btn.setVisibility(View.GONE);
	}

	private void setWidgetTextSize() {
		float mTextSizeT = getResources().getDimension(R.dimen.font_text_size_l);
		btnAuto.setTitleSize(mTextSizeT);
		btnManual.setTitleSize(mTextSizeT);
	}
	
	private void showOutOfLimitTimeHint()
	{
		DialogAgent.getScratchCardOutOfLimitTimeHint(UiScratchCardIntroActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				UiScratchCardIntroActivity.this.finish();
			}
		}).show();
	}

	@Override
	public void findViews()
	{
		btnAuto = (SettingsButtonWidget) findViewById(R.id.button_auto);
		btnManual = (SettingsButtonWidget) findViewById(R.id.button_manual);
	}

	@Override
	public void setListener()
	{
		btnAuto.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga004_action_scratch_card_intro_auth_auto);
				// Mode 1 selects the automatic path in UiScratchCardInputActivity; the manual
				// listener passes 2.
				startActivityForInput(1);
			}
		});
		
		btnManual.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga005_action_scratch_card_intro_auth_manual);
				startActivityForInput(2);
			}
		});
	}

	public void startActivityForInput(int BundleMode) 
	{
		Intent intent = UiScratchCardInputActivity.getIntent(this, BundleMode);
		startActivity(intent);
	}
	
	@Override
	protected void getBundle(Bundle b)
	{
		// Defaults to true when the key is absent, so a bundle without ScratchCardEntry makes back
		// lead to UiScratchCardMainActivity.
		isComeFromMain = b.getBoolean("ScratchCardEntry",true);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.ui_scratch_card_intro;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case android.R.id.home: 
				backToPrevious();
				break;
		}
		// Returns true for every item, so items other than home are consumed without any action.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandle =false;
		boolean isPressBack = keyCode == KeyEvent.KEYCODE_BACK;
		if (isPressBack){
			backToPrevious();					
			isHandle = true;
		}
		// Only the back key is consumed; every other key returns false without calling the
		// superclass handler.
		return isHandle;
	}
	
	private void backToPrevious() {
		Intent intent = null;
		if (isComeFromMain) {
			intent = new Intent(this, UiScratchCardMainActivity.class);
		} else {
			intent = new Intent(this, UiScratchCardTrialTimesUpActivity.class);
		}
		// CLEAR_TOP reuses an existing instance of the target and drops the activities above it;
		// NO_HISTORY keeps the target out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		finish();
	}
}
