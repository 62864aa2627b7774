package com.tortafen.service

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.runBlocking

/**
 * EngineService's handle on the engine timer: one pass a second on the main thread, counted in
 * ServiceState.timer. The update pass is held back while a map view holds the timer lock.
 */
class NaviEngine private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var pass: Runnable? = null

    fun launchTimer(block: suspend () -> Unit) {
        release()
        val next = object : Runnable {
            override fun run() {
                handler.postDelayed(this, 1000)
                ServiceState.timer.tick()
                runBlocking { block() }
            }
        }
        pass = next
        handler.postDelayed(next, 1000)
    }

    fun release() {
        pass?.let { handler.removeCallbacks(it) }
        pass = null
    }

    fun isFirstModeBusy() = ServiceState.timer.isLocked()

    fun isSecondModeBusy() = ServiceState.timer.isLocked()

    companion object {
        @JvmStatic
        var gpsStatus = 0

        private val instance = NaviEngine()

        @JvmStatic
        fun getInstance() = instance
    }
}
