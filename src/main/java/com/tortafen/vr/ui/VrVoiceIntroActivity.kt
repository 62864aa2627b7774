/*
 * Plays an intro for the voice feature, an animated image plus a spoken guide, and then moves to
 * the voice main screen. The guide is created in onCreate and started in onResume. The screen ends
 * when the guide reports the intro stage or when either skip button is pressed, and one of those
 * buttons also turns the intro off in settings.
 */
package com.tortafen.vr.ui

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.tortafen.R
import com.tortafen.ui.BaseActivity
import com.tortafen.utility.SettingsManager
import databinding.VrIntroBinding
import voice.VoiceEngine
import voice.VoiceGuide

class VrVoiceIntroActivity : BaseActivity() {

    private lateinit var binding: VrIntroBinding
    private var voiceGuide: VoiceGuide? = null

    private fun goToMain() {
        voiceGuide?.release()
        startActivity(Intent(this, VrVoiceMainActivity::class.java))
        finish()
    }

    /**
     * A drawable that is not an AnimationDrawable makes the cast throw. The exception is caught,
     * so the intro still runs without animation. setVisible with restart true rewinds the
     * animation to its first frame.
     */
    private fun startAnimation() {
        try {
            val animationDrawable = binding.guideImage.drawable as AnimationDrawable
            animationDrawable.setVisible(true, true)
            animationDrawable.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun skipIntro(view: View) {
        goToMain()
    }

    private fun skipIntroForever(view: View) {
        SettingsManager.setShowVRIntro(this, false)
        goToMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voiceGuide = VoiceGuide(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        voiceGuide?.release()
    }

    override fun onResume() {
        super.onResume()
        startAnimation()
        // Runs again on every resume. The stage is matched by the INTRO ordinal, so the enum order
        // must agree with the numbers the engine reports.
        voiceGuide?.start(this, object : VoiceEngine.StageListener {
            override fun onStage(stage: Int, text: String?) {
                if (stage == VoiceGuide.Stage.INTRO.ordinal) {
                    goToMain()
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.vr_intro

    override fun setContentView(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        binding.activity = this
    }

    override fun getBundle(bundle: Bundle?) {
        // Nothing to restore for the intro page.
    }

    override fun setListener() {
        binding.skipButton.setOnClickListener(View.OnClickListener { skipIntro(it) })
        binding.skipForeverButton.setOnClickListener(View.OnClickListener { skipIntroForever(it) })
    }
}
