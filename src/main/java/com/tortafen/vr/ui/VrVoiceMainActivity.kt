/*
 * Runs a voice-command screen for navigation. It speaks a prompt, listens through either the
 * system recognizer or the view model's own recognizer, parses the recognized phrase into a
 * CommandParser.Result, and then opens another screen, edits the current route, or prompts again.
 * Recognizer callbacks reach uiCallback, which passes the text to handleResult; most branches end
 * by speaking through voicePromptManager, and the completion listener either reopens the
 * microphone or finishes the activity. The view model holds the session state (retry counter,
 * results, selected target, target mode, pending result) and pushes screen states through uiState
 * and one-shot events through uiEvent. The chosen target lives in the inherited mDbResult,
 * mWGS84Position and mWgs84TargetName fields plus currentTargetPoint; restoreTarget rebuilds them
 * and getTargetPoint turns them into a TargetPoint.
 */
package com.tortafen.vr.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import android.arch.lifecycle.ViewModelProvider
import audio.AudioFocusController
import com.tortafen.R
import com.tortafen.model.KwPosition
import com.tortafen.model.ListItem
import com.tortafen.model.TargetPoint
import com.tortafen.n5.VrHintStatus
import com.tortafen.n5.adapter.VoiceListAdapter
import com.tortafen.n5.vr.VRHelper
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.PathManager
import com.tortafen.navi.SearchEngine
import com.tortafen.navi.TargetManager
import com.tortafen.navi.jni.CitusApi
import com.tortafen.navi.jni.EngineApi
import com.tortafen.ui.info.BaseNaviActivity
import com.tortafen.ui.info.CoordinateParser
import com.tortafen.ui.info.UIInfoRealTimeOil
import com.tortafen.ui.info.UIInfoSearchKindResult
import com.tortafen.ui.info.UiKmptRouteSelectedActivity
import com.tortafen.ui.navi.MapViewActivity
import com.tortafen.ui.settings.HomeOrOffice
import com.tortafen.ui.trip.UiTripMain
import com.tortafen.utility.BaseGoogleAnalytics
import com.tortafen.utility.NavikingTracking
import com.tortafen.utility.SettingsManager
import com.tortafen.utility.Utility
import databinding.VrMainBinding
import gasstation.GasStationDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import parking.ParkingDataManager
import routing.MapHelper
import speech.AppFeature
import speech.CommandParser
import speech.VoiceRecognizer
import util.SettingManager
import viewmodel.VrVoiceViewModel
import voice.SpeechPlayer
import voice.VoiceGuide
import java.util.ArrayList

class VrVoiceMainActivity : BaseNaviActivity() {

    /**
     * Holds the spinner rotation. startMicSpinner replaces it on each call; stopMicSpinner stops
     * it only through clearAnimation on the view.
     */
    private var rotateAnimation: Animation? = null
    /**
     * Assigned in setContentView, like binding, so it must be set before onCreate's own lines run.
     */
    private lateinit var viewModel: VrVoiceViewModel
    private lateinit var binding: VrMainBinding

    /**
     * Home or office address chosen by voice. When it is non-null, getTargetPoint uses it ahead of
     * the search or favorite fields. resetTargetInfo clears it.
     */
    private var currentTargetPoint: HomeOrOffice? = null

    /**
     * Created in onCreate and released in onDestroy. While it is null, every speak call is skipped
     * through ?. and its done-listener never fires.
     */
    private var voicePromptManager: VoiceGuide? = null

    /**
     * Focus is taken when the recognizer is ready. It is given up on results, on no speech and in
     * onPause.
     */
    private val audioFocusController = AudioFocusController()

    /**
     * Main-thread scope used only to collect uiEvent. Dispatchers.Main.immediate runs a launch at
     * once when already on the main thread. onDestroy cancels the scope so collection ends with
     * the activity.
     */
    private val lifecycleScope = MainScope() + Dispatchers.Main.immediate

    companion object {
        /**
         * Builds only an explicit intent, with no extras or flags; the caller must start it.
         */
        fun createIntent(ctx: Context, hasGuide: Boolean): Intent {
            // hasGuide 為 true 時改開啟介紹頁
            return Intent().apply {
                if (hasGuide) setClass(ctx, VrVoiceIntroActivity::class.java)
                else setClass(ctx, VrVoiceMainActivity::class.java)
            }
        }
    }


    // ================= 狀態 Binding UI =================

    // 依提示編號播放語音提示並更新畫面文字
    private fun setState(index: Int) = runOnUiThread {
        // Runs on the UI thread. Once the prompt has been spoken, the listener either closes the
        // screen (retries used up) or starts a new listening session, so every hint leads back
        // into listening.
        val localViewModel = viewModel
        // The hint reads the retry counter itself, so it builds a different prompt when retries
        // are used up.
        val state = VrHintStatus.handleTTSAction(this, index)
        localViewModel.showPrompt(state.displayTitle, state.displayMessage)
        // The retry counter is read when speech ends, not when the prompt is built, so an increase
        // made in between is still seen.
        val speechListener = object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                if (viewModel.retryCounter.isExceeded()) {
                    finish()
                    return
                }
                viewModel.startSession()
            }
        }
        voicePromptManager?.speakPrompt(state, speechListener)
    }

    /**
     * This wrapper and the five below only pass a fixed hint index to setState.
     * VrHintStatus.handleTTSAction decides what each index shows and speaks.
     */
    private fun speakHomeNotSet() {
        setState(8)
    }

    private fun speakNoResult() {
        setState(0)
    }

    private fun speakOfficeNotSet() {
        setState(11)
    }

    private fun speakTargetExists() {
        setState(5)
    }

    private fun speakRetry() {
        setState(1)
    }

    private fun speakInvalidTarget() {
        setState(3)
    }

    private fun setStatusText(text: String) {
        binding.statusText.text = text
    }

    /**
     * Resets the scale to 1 so the volume image starts at rest size before updateMicScale enlarges
     * it.
     */
    private fun showMicOnIndicator() {
        binding.micVolumeImage.apply {
            visibility = View.VISIBLE
            scaleX = 1f; scaleY = 1f
        }
        binding.micImage.setImageResource(R.drawable.mic_on)
    }

    /**
     * Builds a new rotation around the view centre: one full turn per 3000 ms, repeated without
     * end. fillAfter keeps the last frame. Nothing stops it except stopMicSpinner.
     */
    private fun startMicSpinner() {
        binding.micSpinner.visibility = View.VISIBLE
        rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply { duration = 3000 }
        rotateAnimation?.repeatCount = Animation.INFINITE
        rotateAnimation?.setFillAfter(true)
        binding.micSpinner.animation = rotateAnimation
        rotateAnimation?.startNow()
    }

    /**
     * Uses the system recognizer when that setting is on. Otherwise it uses the view model's
     * recognizer, whose listener onCreate set to uiCallback.
     */
    private fun toggleSpeechRecognition() {
        if (isVoiceEnabled()) {
            viewModel.startSystemRecognizer(this)
        } else {
            viewModel.startRecognizer()
        }
    }

    private fun hideMicIndicator() {
        binding.micVolumeImage.visibility = View.INVISIBLE
    }

    /**
     * clearAnimation ends the endless rotation started in startMicSpinner. The mic icon also
     * switches back to its off image.
     */
    private fun stopMicSpinner() {
        binding.micSpinner.apply {
            clearAnimation()
            visibility = View.INVISIBLE
        }
        binding.micImage.setImageResource(R.drawable.mic_off)
    }

    // ================= Observers =================
    private fun subscribeUi() {

        // ===== 狀態 =====
        viewModel.uiState.observe(this) { state ->
            when (state) {
                is VrVoiceViewModel.VrVoiceState.Message -> {
                    // A plain message: the spinner stops and the normal layout is shown in place
                    // of the list or the option panel.
                    stopMicSpinner()
                    setStatusText(state.title)
                    setStatusText(state.subtitle)
                    setUiMode(VrVoiceViewModel.VrVoiceUiMode.NORMAL)
                }

                is VrVoiceViewModel.VrVoiceState.SearchList -> {
                    // The observer runs on the main thread, so runOnUiThread inside showSearchList
                    // executes at once. The new adapter is therefore in place when
                    // selectAdapterItem reads it.
                    setStatusText("")
                    showSearchList(state.items)
                    selectAdapterItem(state.selectedIndex)
                    setUiMode(VrVoiceViewModel.VrVoiceUiMode.SEARCH)
                }

                is VrVoiceViewModel.VrVoiceState.EditRoute -> {
                    // The route option panel is shown. Its button visibility depends on whether a
                    // destination exists.
                    setStatusText(getString(R.string.vr_dest_setting))
                    runOnUiThread {
                        updateOptionsPanel(state)
                    }
                    setUiMode(VrVoiceViewModel.VrVoiceUiMode.SELECT)
                }

                is VrVoiceViewModel.VrVoiceState.NoResult -> {
                    // Uploads the last query, then speaks the no-result hint, which leads back
                    // into listening.
                    logNoResult()
                }
            }
        }

        // ===== Event =====
        lifecycleScope.launch {
            // One-shot events trigger speech. Message speaks the greeting and then opens the mic,
            // SearchList speaks the result prompt, EditRoute speaks the route options. Any other
            // event is ignored.
            viewModel.uiEvent.collect { event ->

                when (event) {
                    is VrVoiceViewModel.VrVoiceState.Message -> {
                        // The status text changes to the speak-your-target prompt only after the
                        // greeting has finished, and listening starts right after it.
                        voicePromptManager?.speakGreeting(
                            this@VrVoiceMainActivity,
                            viewModel.greeting,
                            object : SpeechPlayer.OnSpeakDoneListener {
                                override fun onSpeakDone(index: Int, text: String?) {
                                    setStatusText(getString(R.string.vr_main_speak_target))
                                    toggleSpeechRecognition()
                                }
                            }
                        )
                    }

                    is VrVoiceViewModel.VrVoiceState.SearchList -> speakAndOpenMic()
                    is VrVoiceViewModel.VrVoiceState.EditRoute -> openMapOrMenu()
                    else -> {}
                }
            }
        }
    }

    /**
     * The extend and add-waypoint buttons appear only when a destination exists. The replace
     * button is left as it is.
     */
    private fun updateOptionsPanel(state: VrVoiceViewModel.VrVoiceState.EditRoute) {
        if (state.hasDestination) {
            binding.extendDestButton.visibility = View.VISIBLE
            binding.addWaypointButton.visibility = View.VISIBLE
        } else {
            binding.extendDestButton.visibility = View.GONE
            binding.addWaypointButton.visibility = View.GONE
        }
    }

    /**
     * CLEAR_TOP brings back an existing map screen in the task and clears what sits above it,
     * instead of stacking a second copy.
     */
    private fun openMapView() {
        val intent = Intent(this, MapViewActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Does nothing when no adapter is set or the index is past the end. For example, with 3 items
     * an index of 3 returns early.
     */
    private fun selectAdapterItem(index: Int) {
        val adapter = binding.resultList.adapter as VoiceListAdapter? ?: return
        if (index >= adapter.count) return

        runOnUiThread {
            adapter.notifyDataSetChanged(index)
        }
    }

    /**
     * Hides all three areas first, so exactly one of them is visible after each call.
     */
    private fun setUiMode(mode: VrVoiceViewModel.VrVoiceUiMode) = runOnUiThread {
        binding.normalLayout.visibility = View.GONE
        binding.selectLayout.visibility = View.GONE
        binding.resultList.visibility = View.GONE
        when (mode) {
            VrVoiceViewModel.VrVoiceUiMode.NORMAL -> binding.normalLayout.visibility = View.VISIBLE
            VrVoiceViewModel.VrVoiceUiMode.SEARCH -> binding.resultList.visibility = View.VISIBLE
            VrVoiceViewModel.VrVoiceUiMode.SELECT -> binding.selectLayout.visibility = View.VISIBLE
        }
    }

    /**
     * A new adapter is built on every call. Tapping a row follows the same path as a spoken item
     * choice: the view model records the row and confirmTarget runs.
     */
    private fun showSearchList(data: ArrayList<ListItem>) = runOnUiThread {
        VoiceListAdapter(this, -1).apply {
            setListItems(data)
            binding.resultList.adapter = this
            binding.resultList.setOnItemClickListener { _, _, which, _ ->
                viewModel.selectResultAt(which)
                confirmTarget()
            }
        }
    }

    /**
     * True only when there is no database result and the WGS84 position also fails the validity
     * check.
     */
    private fun isTargetInvalid(): Boolean {
        val valid = CoordinateParser.isValidPosition(mWGS84Position)
        return mDbResult == null && !valid
    }

    /**
     * Compares only with the route's start and destination. A null point is passed straight to
     * isEqualTargetPoints.
     */
    private fun isTargetInRoute(point: TargetPoint?): Boolean {
        val origin = targetManagerByGuideMode.getStartPosition()
        val destination = targetManagerByGuideMode.getDestPosition()
        return TargetManager.isEqualTargetPoints(origin, point) || TargetManager.isEqualTargetPoints(destination, point)
    }

    /**
     * Tells the view model whether the route has only a destination, then moves it to its next
     * step.
     */
    private fun clearTargets() {
        val manager = targetManagerByGuideMode
        viewModel.setDestOnly(manager.getStatus() == TargetManager.TargetStatus.DEST_ONLY)
        viewModel.nextStep()
    }

    /**
     * Most branches start another screen and finish this one. KMPT forwards the spoken parameter
     * under the "kmpt_name" extra, category searches pass a fixed category name, and OTHER speaks
     * a refusal and returns to the map.
     */
    private fun handleCommandType(command: String, param: String?) {
        when (AppFeature.fromName(command)) {
            AppFeature.KMPT -> {
                val intent = Intent(this, UiKmptRouteSelectedActivity::class.java)
                intent.putExtra("kmpt_name", param)
                startActivity(intent)
                finish()
            }
            AppFeature.REAL_TIME_OIL -> launchActivity(this, UIInfoRealTimeOil::class.java)
            AppFeature.PARKING -> openKindSearch(this, "停車場")
            AppFeature.GAS_STATION -> openKindSearch(this, "加油站")
            AppFeature.TOILET -> openKindSearch(this, "洗手間")
            AppFeature.TRAVEL -> launchActivity(this, UiTripMain::class.java)
            AppFeature.NAVI -> openMapView()
            AppFeature.OTHER -> speakAndFinish("不支援指令")
        }
    }

    /**
     * Called before a new target is loaded, so a stale home/office point or an old search result
     * cannot win in getTargetPoint.
     */
    private fun resetTargetInfo() {
        mDbResult = null
        mWGS84Position = KwPosition(0.0, 0.0)
        mWgs84TargetName = ""
        currentTargetPoint = null
    }

    /**
     * The map opens and this screen closes only after the message has been spoken. With no
     * voicePromptManager, nothing happens and the screen stays open.
     */
    private fun speakAndFinish(message: String) {
        voicePromptManager?.speakText(message, object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                openMapView()
                finish()
            }
        })
    }

    /**
     * Without a result it returns silently and the microphone stays closed. The multiple-result or
     * single-result prompt is chosen by the view model's count.
     */
    private fun speakAndOpenMic() {
        if (!viewModel.hasResult()) {
            return
        }
        try {
            val name = viewModel.targetName
            val listener = object : SpeechPlayer.OnSpeakDoneListener {
                override fun onSpeakDone(index: Int, text: String?) {
                    toggleSpeechRecognition()
                }
            }
            if (viewModel.hasMultipleResults()) {
                voicePromptManager?.speakMultipleResults(this, name, listener)
            } else {
                voicePromptManager?.speakSingleResult(this, name, listener)
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * The flag passed to the search screen is true when either the parking or the gas-station data
     * manager has data for this kind.
     */
    private fun openKindSearch(context: Context, kind: String) {
        val hasParking = ParkingDataManager.getInstance().hasData(context, kind)
        val hasGasStation = GasStationDataManager.getInstance().hasData(context, kind)
        context.startActivity(UIInfoSearchKindResult.newIntent(context, kind, -1, -1, hasParking || hasGasStation))
        finish()
    }

    /**
     * Same start/destination comparison as isTargetInRoute, for a point built from a home or
     * office address.
     */
    private fun isAddressInRoute(point: TargetPoint): Boolean {
        val origin = targetManagerByGuideMode.getStartPosition()
        val destination = targetManagerByGuideMode.getDestPosition()
        return TargetManager.isEqualTargetPoints(origin, point) || TargetManager.isEqualTargetPoints(destination, point)
    }

    private fun isHomeSet(): Boolean = !SettingsManager.getHomeInfo(this).isEmpty()

    private fun isOfficeSet(): Boolean = !SettingsManager.getOfficeInfo(this).isEmpty()

    private fun isVoiceEnabled(): Boolean = SettingManager.isSystemRecognizerEnabled(this)

    // ================= 目的地 / 途經點 / 回家回公司 =================
    private fun navigateToHome() {
        // Steps run in this order: the old target is cleared, HOME mode is stored so restoreTarget
        // later reloads the home address, and navigation is prepared only after the spoken
        // confirmation.
        resetTargetInfo()
        viewModel.setTargetMode(VrVoiceViewModel.TargetMode.HOME)
        currentTargetPoint = SettingsManager.getHomeInfo(this)
        voicePromptManager?.speakGoHome(this, object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                prepareNavi_SetDest()
            }
        })
    }

    /**
     * Forces Normal mode and reloads the selected target before any check. An invalid target or
     * one already at the route start or end only speaks a hint. If a route exists, the view model
     * moves on to route options. If the route is empty, navigation starts after speaking. A null
     * status does nothing.
     */
    private fun confirmTarget() {
        viewModel.setTargetMode(VrVoiceViewModel.TargetMode.Normal)
        restoreTarget(viewModel.targetMode, viewModel.selectedTarget)
        if (isTargetInvalid()) {
            speakInvalidTarget()
            return
        }
        if (isTargetInRoute(getTargetPoint())) {
            speakTargetExists()
            return
        }
        when (targetManagerByGuideMode.getStatus()) {
            TargetManager.TargetStatus.DEST_ONLY, TargetManager.TargetStatus.FULL -> clearTargets()
            TargetManager.TargetStatus.EMPTY -> {
                val name = viewModel.targetName
                voicePromptManager?.speakNavigateTo(this, name, object : SpeechPlayer.OnSpeakDoneListener {
                    override fun onSpeakDone(index: Int, text: String?) {
                        prepareNavi_SetDest()
                    }
                })
            }
            null -> {}
        }
    }

    /**
     * Same order as navigateToHome, with OFFICE mode and the office address.
     */
    private fun navigateToOffice() {
        resetTargetInfo()
        viewModel.setTargetMode(VrVoiceViewModel.TargetMode.OFFICE)
        currentTargetPoint = SettingsManager.getOfficeInfo(this)
        voicePromptManager?.speakGoOffice(this, object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                prepareNavi_SetDest()
            }
        })
    }

    /**
     * Uploads the last query with a fixed tag, then speaks the no-result hint.
     */
    private fun logNoResult() {
        NavikingTracking.ServerAgent.uploadInvaildVRResult(this, arrayOf(viewModel.lastQuery), "", "AnalysisNoResult")
        speakNoResult()
    }

    /**
     * Opens the map and closes this screen after the closing line has been spoken.
     */
    private fun closeVoiceControl() {
        voicePromptManager?.speakClose(this, object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                openMapView()
                finish()
            }
        })
    }

    /**
     * Central dispatch for one recognized phrase. The spinner is started and stopped again before
     * parsing, so it ends stopped and the mic icon shows off. Each branch either speaks and waits,
     * hands control to another screen, or changes view-model state that the observers react to.
     */
    private fun handleResult(response: String) {
        startMicSpinner()
        stopMicSpinner()
        when (val result = viewModel.parseCommand(response)) {
            is CommandParser.Result.AppCommand -> {
                if (result.isOpen) {
                    handleCommandType(result.name, result.param)
                } else {
                    // This name closes the voice control itself. Any other name speaks a close
                    // message built from a fixed prefix and the name, then returns to the map.
                    if (result.name == "聲控") {
                        stopMicSpinner()
                        closeVoiceControl()
                        return
                    }
                    speakAndFinish("關閉" + result.name)
                }
            }
            is CommandParser.Result.BackToMap -> {
                stopMicSpinner()
                MapHelper.resetMapView(this)
                openMapView()
                finish()
            }
            is CommandParser.Result.RouteEdit -> {
                // Editing happens only when the view model allows it and a target could be
                // reloaded. In every other case the no-result path runs.
                if (viewModel.canEditRoute()) {
                    if (restoreTarget(viewModel.targetMode, viewModel.selectedTarget)) {
                        editRouteByVoice(targetManagerByGuideMode, result.type)
                        return
                    }
                }
                logNoResult()
            }
            is CommandParser.Result.HomeOffice -> {
                if (result.isHome) {
                    goHome()
                } else {
                    goOffice()
                }
            }
            is CommandParser.Result.Search -> {
                viewModel.search(result.keyword, result.kind)
            }
            is CommandParser.Result.Confirm -> {
                // Yes and no both need a current result. The view model records the answer and
                // then moves to its next step.
                if (result.isYes) {
                    runIfHasResult {
                        viewModel.confirm()
                        viewModel.nextStep()
                    }
                } else {
                    runIfHasResult {
                        viewModel.decline()
                        viewModel.nextStep()
                    }
                }
            }
            is CommandParser.Result.SoundCommand -> {
                // Sets the engine's voice-guide option from the command and returns to the map.
                EngineApi.SYS_SetUseVoiceGuide(result.isOn)
                openMapView()
                finish()
            }
            is CommandParser.Result.Navigation -> {
                // Start goes through the same checks as choosing a target.
                if (result.start) {
                    confirmTarget()
                } else {
                    // The engine call is made only while guidance is on. The route is still
                    // cancelled and all route state cleared in either case.
                    if (NaviEngine.isRouteGuideEnable()) {
                        EngineApi.ApiProxy_execute(16)
                    }
                    NaviEngine.stopRouting()
                    PathManager.clearPath()
                    openMapView()
                    finish()
                }
            }
            is CommandParser.Result.Restart -> {
                // Restart clears the view model, restores the main title and moves to the next
                // step. Declining closes voice control.
                if (result.restart) {
                    viewModel.reset()
                    viewModel.setTitle(getString(R.string.vr_main_title), "")
                    viewModel.nextStep()
                } else {
                    closeVoiceControl()
                }
            }
            is CommandParser.Result.Unsupported -> {
                speakAndFinish("不支援指令")
            }
            is CommandParser.Result.SelectItem -> {
                // Stores the chosen item as the selection, then confirms it as if it had been
                // tapped.
                runIfHasResult {
                    viewModel.selectResult(result.item)
                    confirmTarget()
                }
            }
            is CommandParser.Result.PoiSearch -> {
                // Along-route and nearby searches are both run by the view model, and their
                // results arrive through uiState and uiEvent.
                if (result.alongRoute) {
                    viewModel.searchAlongRoute(result.keyword)
                } else {
                    viewModel.searchNearby(result.keyword)
                }
            }
            is CommandParser.Result.OpenMap -> {
                openMapView()
                finish()
            }
            is CommandParser.Result.MapSetting -> {
                MapHelper.applyMapSetting(this, !result.enabled)
                openMapView()
                finish()
            }
        }
    }

    /**
     * This screen stays open under the help screen. The extra tells the help screen where it was
     * opened from.
     */
    private fun launchHelp() {
        val intent = Intent(this, VrVoiceHelpActivity::class.java).putExtra("comeFromWhereKey", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * A favorite is first looked up by its buffer code. If a database match exists, its first
     * entry is used (display type 0). If not, the stored coordinates and POI name are used
     * (display type 1). A search result is used directly. A null item or any other target type
     * returns false.
     */
    private fun loadSelectedTarget(target: VrVoiceViewModel.SelectedTarget?): Boolean {
        if (target is VrVoiceViewModel.SelectedTarget.Favorite) {
            val favorite = target.item
            if (favorite != null) {
                viewModel.recordFavorite(favorite, favorite.basicOption)
                val list = SearchEngine.getNdbResultByUbcode(favorite.bufferString)
                if (list != null && list.isNotEmpty()) {
                    mDisplayInfoType = 0
                    mDbResult = list[0]
                } else {
                    mDisplayInfoType = 1
                    mWGS84Position = KwPosition(favorite.lat, favorite.lon)
                    mWgs84TargetName = favorite.poiName
                }
                return true
            }
        } else if (target is VrVoiceViewModel.SelectedTarget.SearchResult) {
            val result = target.result
            if (result != null) {
                mDbResult = result
                mDisplayInfoType = 0
                viewModel.recordSearchResult(mDbResult, 4)
                return true
            }
        }
        return false
    }

    /**
     * NEW_TASK is added only for a non-activity context, as Android requires. This screen always
     * finishes after starting the other one.
     */
    private fun launchActivity(context: Context, target: Class<*>) {
        val intent = Intent(context, target)
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }
        context.startActivity(intent)
        finish()
    }

    /**
     * An unset home only speaks a hint. A home already at the route start or end speaks the
     * "already set" hint. A null address after a passing check speaks nothing.
     */
    private fun goHome() {
        if (!isHomeSet()) {
            speakHomeNotSet()
            return
        }
        val address = SettingsManager.getHomeInfo(this)
        currentTargetPoint = address
        if (address != null) {
            if (isAddressInRoute(TargetPoint(address.citusX, address.citusY, address.roadId, address.name, 0))) {
                speakTargetExists()
            } else {
                navigateToHome()
            }
        }
    }

    /**
     * Same checks as goHome, for the office address.
     */
    private fun goOffice() {
        if (!isOfficeSet()) {
            speakOfficeNotSet()
            return
        }
        val address = SettingsManager.getOfficeInfo(this)
        currentTargetPoint = address
        if (address != null) {
            if (isAddressInRoute(TargetPoint(address.citusX, address.citusY, address.roadId, address.name, 0))) {
                speakTargetExists()
            } else {
                navigateToOffice()
            }
        }
    }

    /**
     * Speaks the option list that fits the route status, then opens the mic. For EMPTY or null
     * nothing is spoken and the mic stays closed.
     */
    private fun openMapOrMenu() {
        val listener = object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                toggleSpeechRecognition()
            }
        }
        when (targetManagerByGuideMode.getStatus()) {
            TargetManager.TargetStatus.DEST_ONLY -> voicePromptManager?.speakDestOptions(this, listener)
            TargetManager.TargetStatus.FULL -> voicePromptManager?.speakRouteOptions(this, listener)
            else -> {}
        }
    }

    /**
     * Guard shared by the confirm and item-choice commands. Without a result, the no-result path
     * runs instead.
     */
    private fun runIfHasResult(action: () -> Unit) {
        if (viewModel.hasResult()) {
            action()
        } else {
            logNoResult()
        }
    }

    // 依目前模式重新載入目標資料，回傳是否載入成功
    private fun restoreTarget(
        mode: VrVoiceViewModel.TargetMode,
        target: VrVoiceViewModel.SelectedTarget?,
    ): Boolean {
        // Normal mode returns what loadSelectedTarget returns. HOME and OFFICE always return true,
        // even if the stored address is null.
        resetTargetInfo()
        var loaded = true
        when (mode) {
            VrVoiceViewModel.TargetMode.Normal -> loaded = loadSelectedTarget(target)
            VrVoiceViewModel.TargetMode.HOME -> currentTargetPoint = SettingsManager.getHomeInfo(this)
            VrVoiceViewModel.TargetMode.OFFICE -> currentTargetPoint = SettingsManager.getOfficeInfo(this)
        }
        return loaded
    }

    /**
     * The TargetManager changes right away, while the prompt is still speaking. naviTo runs only
     * after speech ends, and the matching button is highlighted.
     */
    private fun editRouteByVoice(manager: TargetManager, type: CommandParser.RouteEditType) {
        val listener = object : SpeechPlayer.OnSpeakDoneListener {
            override fun onSpeakDone(index: Int, text: String?) {
                naviTo()
            }
        }
        when (type) {
            CommandParser.RouteEditType.EXTEND_DEST -> {
                voicePromptManager?.speakExtendDest(this, listener)
                binding.extendDestButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.extendDestination(getTargetPoint())
            }
            CommandParser.RouteEditType.ADD_WAYPOINT -> {
                voicePromptManager?.speakAddWaypoint(this, listener)
                binding.addWaypointButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setMid1Position(getTargetPoint())
            }
            CommandParser.RouteEditType.REPLACE_DEST -> {
                voicePromptManager?.speakReplaceDest(this, listener)
                binding.replaceDestButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.replaceDestination(getTargetPoint())
            }
        }
    }

    /**
     * Button path: no speech. It ignores whether restoreTarget loaded anything and calls naviTo
     * right after the change.
     */
    private fun editRoute(type: CommandParser.RouteEditType) {
        restoreTarget(viewModel.targetMode, viewModel.selectedTarget)
        val manager = targetManagerByGuideMode
        when (type) {
            CommandParser.RouteEditType.EXTEND_DEST -> {
                binding.extendDestButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.extendDestination(getTargetPoint())
            }
            CommandParser.RouteEditType.ADD_WAYPOINT -> {
                binding.addWaypointButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setMid1Position(getTargetPoint())
            }
            CommandParser.RouteEditType.REPLACE_DEST -> {
                binding.replaceDestButton.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.replaceDestination(getTargetPoint())
            }
        }
        naviTo()
    }

    private fun updateMicScale(volume: Float) {
        // Grows by 1/40 per unit. For example, rmsdB 20 gives 1.5 and 0 gives 1; a negative value
        // such as -2 gives 0.95.
        val scale = 1f + (volume / 40f)
        binding.micVolumeImage.apply {
            scaleX = scale
            scaleY = scale
        }
    }

    /**
     * Priority: a home/office address first, then a database result, then a WGS84 point. If none
     * of these applies, it returns null.
     */
    override fun getTargetPoint(): TargetPoint? {
        val address = currentTargetPoint
        if (address != null) {
            return TargetPoint(address.citusX, address.citusY, address.roadId, address.name, 0)
        }
        if (isDBResultType()) {
            val result = mDbResult
            // The display name joins name1 and name2 with no separator.
            return TargetPoint(result.x, result.y, result.roadid_and_se, mDbResult.name1 + mDbResult.name2, 0)
        }
        if (!isWGS84Type()) {
            return null
        }
        // Longitude and latitude are converted into map coordinates. The road id is 0 because no
        // road is known for a raw coordinate.
        val point = CitusApi.convertWgs84LonLatToMap(mWGS84Position.lon, mWGS84Position.lat)
        return TargetPoint(point.x, point.y, 0, mWgs84TargetName, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.vr_main
    }

    /**
     * Besides inflating the layout, this is where binding and viewModel are created. The binding
     * gets the view model and this lifecycle owner so its bindings follow LiveData.
     */
    override fun setContentView(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        viewModel = ViewModelProvider(
            this,
            VrVoiceViewModel.Factory(application)
        ).get(VrVoiceViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
    }

    private fun onCloseAction() {
        finish()
    }

    /**
     * All three route buttons go through editRoute with their edit type.
     */
    override fun setListener() {
        binding.extendDestButton.setOnClickListener { editRoute(CommandParser.RouteEditType.EXTEND_DEST) }
        binding.replaceDestButton.setOnClickListener { editRoute(CommandParser.RouteEditType.REPLACE_DEST) }
        binding.addWaypointButton.setOnClickListener { editRoute(CommandParser.RouteEditType.ADD_WAYPOINT) }
        binding.helpButton.setOnClickListener { launchHelp() }
    }

    /**
     * Back goes to clearTargets and does not close the screen.
     */
    override fun onBackPressed() {
        clearTargets()
    }

    private fun onSkipAction() {
        clearTargets()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 199：系統語音辨識的請求碼
        if (requestCode == 199) {
            // Only the first recognition result is kept. It is stored as pending and handled in
            // onResume, which runs after this callback. A cancel closes the screen.
            if (resultCode == RESULT_OK) {
                val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                results?.let {
                    viewModel.setPendingResult(it[0])
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * Listener set on the view model in onCreate; it drives the mic indicator and focus state for
     * each recognition.
     */
    private val uiCallback = object : VoiceRecognizer.Listener {

        override fun onRmsChanged(rmsdB: Float) = updateMicScale(rmsdB)

        // The recognizing flag and audio focus are cleared before handling, so any prompt that
        // follows can play.
        override fun onResults(response: String) {
            BaseGoogleAnalytics.gaCreateEvent(this@VrVoiceMainActivity, "聲控行為", "聲控收音結束", response)
            VRHelper.setVoiceRecognizing(false)
            audioFocusController.setFocus(this@VrVoiceMainActivity, false)
            hideMicIndicator()
            setStatusText("")
            handleResult(response)
        }

        override fun onReadyForSpeech() {
            VRHelper.setVoiceRecognizing(true)
            audioFocusController.setFocus(this@VrVoiceMainActivity, true)
            showMicOnIndicator()
        }

        // Each silence uses one retry. The hint's done-listener then closes the screen once the
        // counter is exceeded.
        override fun onNoSpeech() {
            VRHelper.setVoiceRecognizing(false)
            audioFocusController.setFocus(this@VrVoiceMainActivity, false)
            viewModel.retryCounter.increase()
            speakRetry()
        }

        override fun onPartialResults(response: String) = setStatusText("")

        // Shows the error code in a toast and closes the screen.
        override fun onError(code: Int) {
            val me = this@VrVoiceMainActivity
            val msg =
                String.format(me.getString(R.string.vr_error_message), code)
            Utility.showToast(me, msg)
            finish()
        }
    }

    /**
     * voicePromptManager and the recognizer listener are set before subscribeUi, so the first
     * events can speak and report back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voicePromptManager = VoiceGuide(this)
        viewModel.setRecognizerListener(uiCallback)
        setStatusText(getString(R.string.vr_main_title))
        subscribeUi()
    }

    /**
     * Clears the shared recognizing flag and resets the retry counter, so a later session starts
     * with fresh counts.
     */
    override fun onDestroy() {
        super.onDestroy()
        VRHelper.setVoiceRecognizing(false)
        viewModel.retryCounter.reset()
        voicePromptManager?.release()
        lifecycleScope.cancel()
    }

    /**
     * Returns false in every case; only the back-to-navi item finishes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)

        if (item.itemId == R.id.action_back_to_navi) {
            finish()
        }
        return false
    }

    /**
     * Stopping the recognizer and any speech here keeps audio from running while another screen is
     * in front.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopRecognizer()
        voicePromptManager?.stop()
        audioFocusController.setFocus(this, false)
    }

    /**
     * A result saved by onActivityResult is handled once and cleared. Otherwise each resume starts
     * a new listening session.
     */
    override fun onResume() {
        super.onResume()

        //之前有還沒消化的結果
        if (viewModel.pendingResult.isNotEmpty()) {
            handleResult(viewModel.pendingResult)
            viewModel.setPendingResult("")
        } else {
            viewModel.startSession()
        }
    }
}
