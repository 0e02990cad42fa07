/*
 * Forwards the PWM mode byte from SettingsObserver to the display HAL. start() caches and applies
 * the current setting, then registers a listener that routes each change through setPwmMode.
 * stop() unregisters that listener, and dump() prints the cached mode.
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

class PulseWidthModulationManager(
    private val mDisplayHalServer: IDisplay?,
    private val mSettingsObserver: SettingsObserver,
) {
    private var mPwmModeListenerId: ListenerId? = null
    private var mPwmMode: Byte = 0

    fun start() {
        // The cache is written here before the HAL call, so dump shows the settings value even if
        // the HAL is absent or rejects it.
        mPwmMode = mSettingsObserver.getPwmMode()
        setPwmMode(mPwmMode)
        mPwmModeListenerId = mSettingsObserver.addPwmModeListener(mPwmMode,
            object : Event.Listener<Byte> {
                override fun run(value: Byte) {
                    setPwmMode(value)
                }
            })
    }

    fun stop() {
        mPwmModeListenerId?.let {
            mSettingsObserver.removePwmModeListener(it)
        }
        mPwmModeListenerId = null
    }

    internal fun setPwmMode(pwmMode: Byte) {
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "setPwmMode, mode=$pwmMode")
        }

        // There is no duplicate check, so every call reaches the HAL, even a repeat of the current
        // mode. A missing HAL returns silently, unlike MinModeManager, which logs an error.
        if (null ==  mDisplayHalServer) {
            return
        }
        try {
            mDisplayHalServer.setPwmMode(pwmMode)
            mPwmMode = pwmMode
        } catch (ex: Exception) {
            if (ex is RemoteException || ex is UnsupportedOperationException) {
                Log.e(TAG, "Failed to call setPwmMode", ex)
            } else {
                Log.e(TAG, "Failed to call setPwmMode", ex)
                throw ex
            }
        }
    }

    fun dump(w: PrintWriter) {
        w.println("PulseWidthModulationManager:")
        w.println("  mPwmMode: $mPwmMode")
    }

    private companion object {
        private const val TAG = "PixelDisplayManager"
    }
}
