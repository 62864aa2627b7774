/*
 * Shows and plays a voice hint chosen by an integer type, then decides when to close from that
 * type and the shared counter in VRUtils.Counter. getIntent packs the type and a flag. getBundle
 * reads them and at once fetches the hint result, puts its title and message on screen and plays
 * it. When playback ends, onPlayerFinish closes the voice flow if the counter is at its maximum,
 * and otherwise acts on the type.
 */
package com.tortafen.vr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VrHintStatus;
import com.tortafen.n5.ui.vr.VoiceHintResult;
import com.tortafen.utility.DebugHelper;
import com.tortafen.vr.VoiceWaveHelper;

public class HciVoiceHintActivity extends HciVoiceBaseActivity
{
	private static final String TAG = "HciVoiceHintActivity";
	private static final String BUNDLE_TYPE = "bundle_type";
	/**
	 * Key for whether a finished type-1 hint should add one to the counter.
	 */
	private static final String BUNDLE_ADD_RECOGZINE_FAIL_COUNT = "BUNDLE_ADD_RECOGZINE_FAIL_COUNT"; 
	int mType;
	boolean mIsAddCount;
	
	public static Intent getIntent(Context context, int type,boolean isAddRecogzineFailCount)
	{
		Intent intent = new Intent();
		intent.setClass(context, HciVoiceHintActivity.class);
		intent.putExtra(BUNDLE_TYPE, type);
		intent.putExtra(BUNDLE_ADD_RECOGZINE_FAIL_COUNT, isAddRecogzineFailCount);
		return intent; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void getBundle(Bundle bundle)
	{
		super.getBundle(bundle);
		if(bundle!=null){
			mType = bundle.getInt(BUNDLE_TYPE);
			mIsAddCount = bundle.getBoolean(BUNDLE_ADD_RECOGZINE_FAIL_COUNT);
		
			// Runs only when extras are present; without a bundle nothing is shown or played.
			executeAction();
		}
	}

	private void executeAction()
	{
		VoiceHintResult result = VrHintStatus.handleTTSAction(this, mType);
		mTextHintTitle.setText(result.getDisplayTitle());
		mTextHintMessage.setText(result.getDisplayMessage());
		VoiceWaveHelper.playHint(result);
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.vr_hint;
	}

	@Override
	int getPlayingStringRes() 
	{	
		return R.string.vr_hint_title;
	}

	@Override
	int getRecordingStringRes() 
	{
		return R.string.vr_hint_content;
	}
	
	/**
	 * Adds one to the counter only when the launching intent asked for it.
	 */
	public void updateRecogzineCount()
	{
		if(mIsAddCount)
			VRUtils.Counter.addCount();
	}

	@Override
	void onInitSuccess()
	{
		
	}

	@Override
	void onRecogFinish(String recogzineText, boolean isLocalCmd)
	{
	}

	@Override
	void onPlayerFinish(int playInfo, String recogzineText) 
	{
		DebugHelper.debugLog(TAG,"count:"+VRUtils.Counter.getCount());
		// At the maximum the counter is reset before the close broadcast, so the next session
		// starts from zero.
		if(VRUtils.Counter.isMax()){
    		VRUtils.Counter.resetCount();
    		sendCloseVrBroadcast();
    		finish();
		}else{		
			// Close the hint for the known hint types; others stay open
			switch(mType)
			{
				case 0:
					finish();
					break;
				// With the flag set, type 1 adds one before closing, which can bring a later hint
				// up to the maximum.
				case 1:
					updateRecogzineCount();
					finish();
					break;
				// Type 5 clears the counter before closing.
				case 5:
					VRUtils.Counter.resetCount();
					finish();
					break;
				case 8:
				case 11:
					finish();
					break;		
			}
		}
	}
}
