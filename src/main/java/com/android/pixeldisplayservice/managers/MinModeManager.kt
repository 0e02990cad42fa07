/*
 * Mirrors the min-mode setting from SettingsObserver into the display HAL. start() applies the
 * current setting once, then registers a listener that sends later changes through the same
 * setMinModeActive path. stop() unregisters that listener. The value the HAL last accepted is
 * cached, so repeats are skipped, and dump() prints it.
 */
package com.android.pixeldisplayservice.managers

import android.os.RemoteException
import android.util.Log
import com.android.pixeldisplayservice.observers.SettingsObserver
import com.android.pixeldisplayservice.utils.DebugUtils
import com.android.pixeldisplayservice.utils.Event
import com.android.pixeldisplayservice.utils.ListenerId
import com.google.hardware.pixel.display.IDisplay
import java.io.PrintWriter

class MinModeManager(
    private val displayHalServer: IDisplay?,
    private val settingsObserver: SettingsObserver,
) {
    private var minModeListenerId: ListenerId? = null
    /**
     * Stays null until the HAL accepts a call, so the first request is never skipped as a
     * duplicate, even a false one. It is updated only after setMinMode returns without throwing.
     */
    private var isMinModeActive: Boolean? = null

    fun start() {
        val isMinModeActive = settingsObserver.isMinModeActive()
        setMinModeActive(isMinModeActive)
        minModeListenerId = settingsObserver.addMinModeActiveListener(isMinModeActive,
            object : Event.Listener<Boolean> {
                override fun run(value: Boolean) {
                    setMinModeActive(value)
                }
            })
    }

    fun stop() {
        minModeListenerId?.let {
            settingsObserver.removeMinModeActiveListener(it)
        }
        minModeListenerId = null
    }

    internal fun setMinModeActive(minModeActive: Boolean) {
        if (displayHalServer == null) {
            Log.e(TAG, "displayHalServer is null")
            return
        }
        if (minModeActive == isMinModeActive) {
            Log.w(TAG, "setMinModeActive, no change, skipping")
            return
        }

        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "setMinModeActive, active=$minModeActive")
        }
        try {
            displayHalServer.setMinMode(minModeActive)
            isMinModeActive = minModeActive
        } catch (ex: Exception) {
            // Remote and unsupported-operation failures are logged and swallowed, and the cache is
            // left unchanged, so the same value is retried on the next call. Any other exception
            // is rethrown, possibly into the settings listener.
            if (ex is RemoteException || ex is UnsupportedOperationException) {
                Log.e(TAG, "Failed to call setMinMode", ex)
            } else {
                Log.e(TAG, "Failed to call setMinMode", ex)
                throw ex
            }
        }
    }

    fun dump(w: PrintWriter) {
        w.println("MinModeManager:")
        w.println("  minModeActive: ${isMinModeActive}")
    }

    private companion object {
        private const val TAG = "PixelDisplayManager"
    }
}
