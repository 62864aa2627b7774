/*
 * Once voice init succeeds, starts a startup animation and plays the voice intro, then routes the
 * user on. Next, the close button and the end of intro playback all call checkFirstUseVrHelp. The
 * first time, that method opens the help screen in intro mode; after that it opens the main voice
 * screen, and it finishes this activity either way. The close button also turns off the intro
 * setting.
 */
package com.tortafen.vr.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.utility.SettingsManager;
import com.tortafen.vr.VoiceWaveHelper;

public class HciVoiceIntroActivity extends HciVoiceBaseActivity
{
	private ImageView mStartUpanimation;
	private Button mBtnNext;
	private Button mBtnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void findViews()
	{
		super.findViews();
		
		mStartUpanimation = (ImageView)findViewById(R.id.startup_animation);	
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnClose = (Button) findViewById(R.id.btn_close_intro);	
	}
	
	@Override
	public void setListener() 
	{
		mBtnNext.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) {
				checkFirstUseVrHelp();
			}
		});
		
		mBtnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				//Set Settings to disabled if this 'X' button was clicked.
	            SettingsManager.setShowVRIntro(HciVoiceIntroActivity.this, false);
				checkFirstUseVrHelp();
			}
		});
	}
	
	
	/**
	 * The first-use flag is set before the help screen opens, so only the first pass shows help;
	 * that screen's Next button then leads to the main voice screen.
	 */
	private void checkFirstUseVrHelp()
	{
		if(SettingsManager.hasFirstUseVRHelp(this)){
			startActivity(new Intent(this, HciVoiceMainActivity.class));
			finish();
		}else{
			SettingsManager.setFirstUseVRHelp(this, true);			
			startActivity(HciVoiceHelpActivity.getIntent(this, true));
			finish();
		}
	}
	
	
	private void setAnimation()
	{
		// If the image's drawable is not an AnimationDrawable, the cast fails, the error is logged
		// and the image stays still.
		try {
	        AnimationDrawable gif = (AnimationDrawable)mStartUpanimation.getDrawable();
	        gif.setVisible(true, true);
	        gif.start();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }	
	}
	
	@Override
	void onInitSuccess() 
	{
		setAnimation();
		VoiceWaveHelper.playIntro(this);
	}

	@Override
	void onRecogFinish(String recogzineText, boolean isLocalCmd)
	{
	}

	@Override
	void onPlayerFinish(int playInfo, String recogzineText) 
	{
		// 14: the intro prompt has finished playing
		if(playInfo==14){
			checkFirstUseVrHelp();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_intro;
	}

	/**
	 * Returns 0 for both of the base class's string resources.
	 */
	@Override
	int getPlayingStringRes() {
		return 0;
	}

	@Override
	int getRecordingStringRes() {
		return 0;
	}

}
