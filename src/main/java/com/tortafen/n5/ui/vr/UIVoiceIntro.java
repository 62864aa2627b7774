/*
 * Plays an intro sound alongside a startup animation, then routes the user onward. onCreate starts
 * the animation and calls initSdk, which prepares data paths, VRUtils resources and a player, then
 * plays the first intro wave. Pressing either button, or playback ending while the activity is not
 * paused, calls checkFirstUseVrHelp and finishes the intro. That method opens the help screen the
 * first time, as recorded in SettingsManager, and the voice main page afterwards. The close button
 * also stores false for showing the intro.
 */
package com.tortafen.n5.ui.vr;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;

public class UIVoiceIntro extends BaseVoiceControlActivity {

    private final static String TAG = "UIVoiceIntro";
    private ImageView mStartUpanimation;
    private Button mBtnNext;
    private Button mBtnClose;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAnimation reads mStartUpanimation, assigned in findViews; if it is still null or its
        // drawable is not an AnimationDrawable, the exception is caught and printed.
        setAnimation();
        initSdk();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_intro;
    }


    @Override
    public void initSdk() {
        // Unlike UIVoiceHint, a new handler is always created here, and only the player is
        // created, with no recognizer.
        if (mVrSdk == null) {
            VrDataDirectory.pathDataPath(this);
            VRUtils.init(getResources());

            mVrHandler = new BaseVoiceActivity.VrSDKHandler();

            initVrSdk(mVrHandler);

            // If the player cannot be created, nothing plays and only a debug log is written; the
            // buttons still lead onward.
            if (mVrSdk.createPlay() != 0) {
                DebugHelper.debugLog("VRUtils", "Create TTS fail.");
            } else {
                playIntro();
            }
        }

    }

    @Override
    public int getRecordingStringRes() {
        return -1;
    }

    @Override
    public int getPlayingStringRes() {
        return -1;
    }

    private void setAnimation() {
        try {
            AnimationDrawable animDraw = (AnimationDrawable) mStartUpanimation.getDrawable();
            animDraw.setVisible(true, true);
            animDraw.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void playIntro() {
        String speakSentence = "";
        // Plays the first entry of the intro wave list.
        String wavePlayFile = VoiceWaveFile.WAVES_01_INTRO[0];

        play(false, speakSentence, wavePlayFile);
    }

    @Override
    public void findViews() {
        // super.findViews binds the base class views before this class binds its own.
        super.findViews();
        mStartUpanimation = (ImageView) findViewById(R.id.startup_animation);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnClose = (Button) findViewById(R.id.btn_close_intro);
    }

    @Override
    public void setListener() {
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close also turns the intro setting off; next only moves on.
                SettingsManager.setShowVRIntro(UIVoiceIntro.this, false);
                checkFirstUseVrHelp();
                finish();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirstUseVrHelp();
                finish();
            }
        });

    }

    private void checkFirstUseVrHelp() {
        // The first-use flag is set before starting help, so later calls go straight to the voice
        // main page; FLAG_ACTIVITY_NO_HISTORY keeps the help screen out of the back stack once
        // left.
        if (SettingsManager.hasFirstUseVRHelp(this)) {
            this.backToVoiceMainActivity(this);
        } else {
            SettingsManager.setFirstUseVRHelp(this, true);
            Intent intent = new Intent();
            intent.setClass(this, UIVoiceHelp.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(UIVoiceHelp.COME_FROM_WHERE_KEY, UIVoiceHelp.FROM_FIRST_USE);
            startActivity(intent);
        }
    }

    @Override
    public void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Uses the same extra key as UIVoiceHint for the entry page id.
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
        }
    }

    @Override
    public void onRecognitionEnd(Message msg) {

    }

    @Override
    public void onPlayTtsDone(Message msg) {
        // Skipped while paused, so playback ending in the background neither navigates nor
        // finishes the activity.
        if (!isActivityInPauseStatus("onPlayTtsDone")) {
            checkFirstUseVrHelp();
            finish();
        }
    }
}
