/*
 * Lets the user decide, by tapping a button or by voice, how the target point passed in the
 * launching intent joins the route: extend the destination, replace it, or set it as the first
 * midpoint. Once the voice service is ready, executeStartUp reads the target manager's status,
 * plays a matching prompt, and hides the extend and insert buttons when the route is full.
 * onPlayerFinish maps each finished playback op to the next step, such as listening, clicking a
 * button or closing. Recognised speech goes through AsrLocalAnalyzer to executeCmdAction, which
 * plays a confirmation prompt or leaves the page.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.model.TargetPoint;
import com.tortafen.n5.VRUtils;
import com.tortafen.navi.TargetManager;
import com.tortafen.vr.AsrLocalAnalyzer;
import com.tortafen.vr.IAsrLocalAnalyzerCallback;
import com.tortafen.vr.VoiceWaveHelper;

/**
 * Dest Navi to where select page.
 */
public class HciVoiceSelectActivity extends HciVoiceBaseActivity
{
    private Button mBtnExtend;
    private Button mBtnReplace;
    private Button mBtnInsert;

    /**
     * Stores the point under "bundle_target_point", the same key getBundle reads back, so the two
     * keys must stay identical.
     */
    public static Intent getIntent(Activity activity, TargetPoint po)
    {
        Intent intent = new Intent(activity, HciVoiceSelectActivity.class);
        intent.putExtra("bundle_target_point", po);
        return intent;
    }

    /**
     * Point read from the launching bundle; it stays null when the bundle is null, and every
     * button hands it to the target manager.
     */
    TargetPoint mTargetPoint;

    @Override
    public void getBundle(Bundle bundle)
    {
        super.getBundle(bundle);
        if (bundle != null) {
            // A null bundle skips this, so mTargetPoint keeps whatever value it already had.
            mTargetPoint = (TargetPoint) bundle.get("bundle_target_point");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The startup prompt is replayed here only if the service is already bound; otherwise it
        // waits for onInitSuccess.
        if(bBindHciService)
        	executeStartUp();
    }

    @Override
    public TargetPoint getTargetPoint()
    {
        return mTargetPoint;
    }

    @Override
    public void findViews()
    {
        super.findViews();

        mBtnExtend = (Button) findViewById(R.id.btn_extend);
        mBtnReplace = (Button) findViewById(R.id.btn_replace);
        mBtnInsert = (Button) findViewById(R.id.btn_insert);
    }

    @Override
    public void setListener()
    {
        // Each button stops recording and playback before setting the target and navigating
        mBtnExtend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The null check lets a tap still set the target and navigate when the voice
				// service is gone.
				if(mHciService != null){
					mHciService.onStopRecorder();
					mHciService.onStopPlayer();
				}				
				// The highlight marks the chosen option before the page navigates away.
				mBtnExtend.setTextColor(getResources().getColor(R.color.text_highlight));
				// Extend adds the point after the current destination.
				getTargetManagerByGuideMode().extendDestination(getTargetPoint());
				naviTo();
			}
        });

        mBtnReplace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHciService != null){
					mHciService.onStopRecorder();
					mHciService.onStopPlayer();
				}	
				mBtnReplace.setTextColor(getResources().getColor(R.color.text_highlight));
				// Replace makes the point the new destination.
				getTargetManagerByGuideMode().setDestPosition(getTargetPoint());
				naviTo();
			}
		});
        
        mBtnInsert.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mHciService != null){
					mHciService.onStopRecorder();
					mHciService.onStopPlayer();
				}	
				mBtnInsert.setTextColor(getResources().getColor(R.color.text_highlight));
				// Insert places the point as the first midpoint ahead of the current destination.
				getTargetManagerByGuideMode().setMid1Position(getTargetPoint());
				naviTo();
			}
		});
    }

    @Override
    void onInitSuccess()
    {
    	executeStartUp();
    }
    
    /**
     * With DEST_ONLY all three buttons stay and the insert-or-replace prompt plays. With FULL only
     * replace stays and the replace-goal prompt plays. Any other status plays nothing and changes
     * no button. The hiding is posted with runOnUiThread because this also runs from the
     * onPlayerFinish callback.
     */
    private void executeStartUp()
    {
    	
    	TargetManager.TargetStatus status = getTargetManagerByGuideMode().getStatus();
        switch (status) {
            case DEST_ONLY:
                VoiceWaveHelper.playInsertOrReplaceDest(HciVoiceSelectActivity.this);
                break;
            case FULL:
                VoiceWaveHelper.playReplaceGoal(HciVoiceSelectActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnExtend.setVisibility(View.GONE);
                        mBtnInsert.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    @Override
    void onPlayerFinish(int op,String msg)
    {
        // Ops 9 and 10 start listening, 11 to 13 reuse the button handlers, 3 closes voice
        // recognition and 8 replays the startup prompt. Any other op is ignored.
        switch (op) {
            case 9:
            case 10:
            	// Without a service there is nothing to record with, so voice recognition is
            	// closed instead, and the inner break skips startRecorder.
            	if(mHciService == null){
            		sendCloseVrBroadcast();
            		break;
            	}
            	mHciService.startRecorder(0, true, isUsingGain());
                break;
            case 11:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // performClick runs the same listener as a tap, so a spoken choice also
                        // stops the recorder and highlights the button.
                        mBtnExtend.performClick();
                    }
                });
                break;
            case 12:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnInsert.performClick();
                    }
                });
                break;
            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnReplace.performClick();
                    }
                });
                break;
            case 3:
            	sendCloseVrBroadcast();
            	break;
            case 8:
            	executeStartUp();
            	break;
        }
    }

    @Override
    void onRecogFinish(String text,boolean local_cmd)
    {
        // execute other action
    	executeLocalCmdAction(text, local_cmd);
    }

    private void executeLocalCmdAction(String text, boolean local_cmd)
    {
    	// The analyzer turns the recognised text into an action code. The param string it returns
    	// is not used here, and no match shows the no-result hint.
    	new AsrLocalAnalyzer().executeLocalAsrAnalysis(this,text,local_cmd,
    			new IAsrLocalAnalyzerCallback() {
					@Override
					public void onAnalysisResults(int action, String param) {
						executeCmdAction(action);
					}
					@Override
					public void onAnalysisNoResults() {
						showNoResultHint();
					}
				  });
    }

    private void executeCmdAction(int action)
    {
    	// Choices only play a confirmation prompt here rather than changing the route. Confirm and
    	// both replace variants share the replace prompt. Home, re-input, back-to-navigation and
    	// help leave the page, and any unlisted code shows the timeout hint.
    	switch(action)
    	{
    	   	case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
    	   		VoiceWaveHelper.playNaviToOffice(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_NAVI2HOME:
    	   		VoiceWaveHelper.playNaviToHome(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_CLOSE:
    	   		VoiceWaveHelper.playCloseVr(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_CONFIRM:
    	   	case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
    	   	case VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY:
    	   		VoiceWaveHelper.playReplace(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
    	   		VoiceWaveHelper.playInsert(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
    	   		VoiceWaveHelper.playExtend(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_HOME:
    	   		backToUiHome();
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_REINPUT:
    	   		backToVoiceMainActivity(this);
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_BACK2NAVI:
    	   		backToNavi();
    	   		break;
    	   	case VRUtils.VR_CMD_TYPE_HELP:
    	   		openVrHelpPage();
    	   		break;
    	   	default:
    	   		showTimeOutHint();
    	   		break;
    	}
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.vr_select;
    }

    @Override
    public int getPlayingStringRes()
    {
        // The playing and recording states both show the same destination-setting text.
        return R.string.vr_dest_setting;
    }

    @Override
    public int getRecordingStringRes()
    {
        return R.string.vr_dest_setting;
    }

}
