/*
 * A bound foreground service runs the navigation engine, passes its callbacks on to one registered
 * listener, and sends each timer tick out to the per-second handlers registered by id. Clients
 * bind, get the service or call startEngine through the binder, then call startTimer. Each tick
 * runs the caller's UI callback, then the engine's own timer step, then notifyUpdates, which skips
 * the whole pass while the engine is busy in the current nav mode. All shared state (running flag,
 * handler list, listener, nav mode, current route) lives in the companion object. Location fixes
 * reach the engine only after startEngine has succeeded.
 */
package com.tortafen.service

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import binder.EngineBinder
import com.tortafen.NaviKing
import com.tortafen.R
import com.tortafen.model.EngineUpdate
import com.tortafen.model.RouteItem
import com.tortafen.navi.RoutingPathHelper
import com.tortafen.utility.DebugHelper
import com.tortafen.utility.NotificationHelper
import engine.EngineMessageListener
import engine.EngineUpdatePreSecond
import kr.co.citus.engine.ApiProxy
import kr.co.citus.engine.EngineCallback
import kr.co.citus.engine.citus_api
import kr.co.citus.engine.struct.RG_GUIDE_INFO

class EngineService : Service(), EngineCallback {

    /**
     * Any RemoteException from startEngine is rethrown as an unchecked RuntimeException, so
     * callers of the binder do not have to catch it.
     */
    private val binder: EngineBinder = object : EngineBinder() {
        override fun getService(): EngineService {
            return this@EngineService
        }

        override fun startEngine(naviMode: Int, walkMode: Int, autoMapMode: Int, initZoom: Float): Int {
            try {
                return this@EngineService.startEngine(naviMode, walkMode, autoMapMode, initZoom)
            } catch (e: RemoteException) {
                throw RuntimeException(e)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        // The service is moved to the foreground as soon as it is created, before any client binds
        // or starts the engine.
        startForegroundNotification(this)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_NOT_STICKY means the system does not recreate the service after it kills the
        // process, unless a new start request arrives.
        return Service.START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Returning true makes the system call onRebind when clients bind again; onRebind does
        // nothing.
        return true
    }

    override fun onRebind(intent: Intent) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // resetEngine runs first, so the running flag and gpsStatus are cleared and the engine is
        // released before the process is killed.
        resetEngine()
        stopForeground(true)
        stopSelf()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    fun startForegroundNotification(service: Service) {
        service.startForeground(NotificationHelper.FOREGROUND_ID, NotificationHelper.getForgroundNotification(service.applicationContext, R.string.app_name, R.string.notifycation_click_to_resume))
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // Unlike onDestroy, this path does not call resetEngine before killing the process.
        super.onTaskRemoved(rootIntent)
        stopForeground(true)
        stopSelf()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    /**
     * The Boolean returned by onUiTimer does not decide whether onTimer runs; both run on every
     * tick of launchTimer.
     */
    fun startTimer(onUiTimer: suspend () -> Boolean) {
        with(getEngine()) {
            launchTimer {
                onUiTimer()
                onTimer()
            }
        }
    }

    private fun onTimer() {
        try {
            citus_api.UI_OnTimer()
            notifyUpdates()
        } catch (e: StackOverflowError) {
            e.printStackTrace()
        }
    }

    /**
     * The listener gets every type first. Types 2 and 4 also trigger the avoid callback, and every
     * type is logged with its debug string.
     */
    override fun onMessageCallback(type: Int) {
        messageListener?.let {
            try {
                it.onMessage(type)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        val message = EngineHelper.getCallbackDebugString(type)

        when (type) {
            2,
            4 -> {
                EngineHelper.addAvoidWhileCallback()
            }

            else -> {
            }
        }

        DebugHelper.debugLog("EngineService", message)
    }

    override fun onAudioPlay(nSndFile: String) {
        com.tortafen.navi.jni.NaviEngine.audioPlayer(nSndFile)
    }

    override fun onAudioTextPlay(audioText: String) {
    }

    override fun onRequestMultiRouteWebResult() {
    }

    override fun onRouteSearchFinished(): Boolean {
        return if (citus_api.RG_IsAble()) {
            false
        } else {
            false
        }
    }

    // Starts the engine once; marks it as running when the start result is 0
    fun startEngine(naviMode: Int, walkMode: Int, autoMapMode: Int, initZoom: Float): Int {
        // The lock is on the class object, so two concurrent calls cannot both initialise the
        // engine. When the engine is already running, 0 is returned without any work.
        synchronized(EngineService::class.java) {
            if (!running) {
                // The engine is sized for this display; the modes apply once it runs.
                val metrics = resources.displayMetrics
                // The resolution comes from the pixel count. For example, 1080 by 2400 gives
                // 2,592,000, which is passed to setResolution.
                val result = EngineHelper.initEngine(applicationContext, null,
                        com.tortafen.navi.NaviEngine.Map.setResolution(applicationContext, metrics.widthPixels * metrics.heightPixels),
                        metrics.density, 0, 0)
                if (result == 0) {
                    running = true
                    // navMode is stored only on success; it picks which busy check notifyUpdates
                    // applies.
                    navMode = naviMode
                    citus_api.SYS_SetAutoZoom(autoMapMode)
                }
                return result
            }
        }
        return 0
    }

    companion object {

        /**
         * There is at most one entry per id, because addUpdate removes any old entry before adding
         * a new one. Entries keep the order they were added in.
         */
        private val updates = arrayListOf<EngineUpdate>()
        private var messageListener: EngineMessageListener? = null
        private var running = false
        private var mapMatching = false
        private var reroute = false
        private var currentRoute: RouteItem? = null

        // Nav mode
        private var navMode = 2

        fun isRunning() = running

        /**
         * Returns the same flag as isRunning.
         */
        @JvmStatic
        fun isEngineCreated() = running

        // The engine timer's per-second handlers, kept with the updates under their ids.
        @JvmStatic
        fun setHandler(id: Int, handler: EngineUpdatePreSecond?) = addUpdate(id, handler)

        @JvmStatic
        fun clearHandler() = clearUpdates()

        private fun getEngine(): NaviEngine {
            return NaviEngine.getInstance()
        }

        private fun resetEngine() {
            NaviEngine.gpsStatus = 0
            running = false
            // running is cleared before the release, so updateLocation stops sending fixes at
            // once.
            getEngine()?.release()
        }

        private fun notifyUpdates() {
            val iEngine = getEngine()
            // In mode 1 or 2, a busy engine skips every handler for this tick. Any other mode
            // always notifies.
            when (navMode) {
                1 -> {
                    if (iEngine.isFirstModeBusy()) {
                        return
                    }
                }
                2 -> {
                    if (iEngine.isSecondModeBusy()) {
                        return
                    }
                }
                else -> {}
            }
            try {
                for (update in updates) {
                    val obj = update.engineUpdatePreSecond
                    obj?.let {
                        try {
                            obj.onUpdate()
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setMapMatching(map: Boolean) {
            mapMatching = map
        }

        fun setReroute(reroute: Boolean) {
            EngineService.reroute = reroute
        }

        fun setCurrentRoute(route: RouteItem?) {
            currentRoute = route
        }

        @JvmStatic
        fun requestReroute(request: Boolean) {
            setReroute(request)
        }

        @JvmStatic
        fun updateLocation(location: Location?) {
            if(location == null) return
            // A null fix, or an engine that is not running, is dropped without touching the
            // engine.
            if (!isRunning()) return

            // gpsStatus is set to this value before every fix is sent; resetEngine puts it back to
            // 0.
            NaviEngine.gpsStatus = 0x05

            // Speed and bearing are widened from Float to Double, and longitude comes before
            // latitude in the argument order.
            citus_api.GPS_Android_SetInfo(1, NaviEngine.gpsStatus, location.speed.toDouble(), location.bearing.toDouble(),
                location.longitude,
                location.latitude,
                location.accuracy.toDouble(),
                location.altitude)
        }

        @JvmStatic
        fun enableMapMatching(request: Boolean) {
            setMapMatching(request)
        }

        @JvmStatic
        fun registerMessageListener(listener: EngineMessageListener?) {
            messageListener = listener
        }

        fun addUpdate(id: Int, update: EngineUpdatePreSecond?) {
            // Calling this again with the same id replaces the entry and moves it to the end of
            // the list. Passing a null handler just removes the id.
            removeUpdate(id)
            update?.let {
                val u = EngineUpdate()
                u.id = id
                u.engineUpdatePreSecond = update
                updates.add(u)
            }
        }

        fun removeUpdate(id: Int) {
            var found = false
            var i = 0
            // The search stops at the first match; an id that is not present leaves the list
            // unchanged.
            for (j in updates.indices) {
                if (id == updates[j].id) {
                    found = true
                    i = j
                    break
                }
            }
            if (found) {
                updates.removeAt(i)
            }
        }

        fun clearUpdates() {
            updates.clear()
        }

        fun getRemainingDistance(nPart: Int): Int {
            // The result is the engine value minus the part's length, floored at 0. For example,
            // 1200 minus 1500 gives -300, which returns 0.
            val remainingDistance = ApiProxy.getInteger(17, 0) - citus_api.RG_GetPartLength(nPart).toInt()
            return if (remainingDistance < 0) 0 else remainingDistance
        }

        @JvmStatic
        @Throws(RemoteException::class)
        fun getCurrentRoute(): RouteItem? {
            // Returns null when the engine has no guide info for the current part. The result is
            // always stored as currentRoute, so a failed lookup clears it.
            var item: RouteItem? = null
            try {
                val guideInfo = RG_GUIDE_INFO()
                if (citus_api.RG_GetGuideInfo(citus_api.RG_GetCurrentPart(), guideInfo, true, true)) {
                    val previousGuideInfo = RG_GUIDE_INFO()
                    val r = RouteItem()
                    // item is set before its fields are filled, so an exception midway returns and
                    // stores a partly filled RouteItem.
                    item = r
                    //보조안내 스트링
                    r.setTurnResName(RoutingPathHelper.getTurnResNameInNaviMapCode(guideInfo.snd_info_code, guideInfo.snd_dir_code))
                    //partIdx
                    r.partIdx = guideInfo.targIdx

                    //남은거리
                    val remainingDistance = getRemainingDistance(guideInfo.targIdx)
                    // The empty name stays if the lookup of the preceding part below is skipped.
                    previousGuideInfo.rname = ""
                    r.roadId = guideInfo.kwt_RoadId

                    // Only for a non-negative target index is the preceding part's guide info read
                    // into previousGuideInfo.
                    if (guideInfo.targIdx >= 0) {
                        citus_api.RG_GetGuideInfo(guideInfo.targIdx - 1, previousGuideInfo, false, true)
                    }

                    r.setRoadNameByGuideInfo(NaviKing.getInstance(), guideInfo.snd_info_code, previousGuideInfo)
                    r.x = guideInfo.targX
                    r.y = guideInfo.targY
                    r.distance = remainingDistance
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
            }
            setCurrentRoute(item)
            return item
        }
    }
}
