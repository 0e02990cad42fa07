/*
 * Pushes ComfortView modes to the display HAL. start launches one coroutine in the shared
 * ComfortViewScope that collects GetComfortViewState; for each emitted mode it calls setCvMode on
 * that mode's own display, then records the mode as currentMode for dump. stop clears isRunning
 * and cancels the shared scope. ComfortViewScope hands out a fresh scope once the old one is
 * inactive, so start works again after stop.
 */
package com.android.pixeldisplayservice.features.comfortview.manager

import android.content.Context
import android.os.RemoteException
import android.util.Log
import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewMode
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewState
import com.google.hardware.pixel.display.IDisplay
import java.io.PrintWriter
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class ComfortViewManager(
    private val context: Context,
    private val getComfortViewState: GetComfortViewState,
) {
    private var isRunning = false
    /**
     * Null until the first mode is collected, so dump prints "null" for enabled and intensity
     * before then.
     */
    private var currentMode: ComfortViewMode? = null

    fun start() {
        if (isRunning) {
            warningLog("CVManager already started.")
            return
        }

        isRunning = true
        debugLog("Starting CVManager.")
        ComfortViewScope.coroutineScope.launch {
            // catch only intercepts errors from the state flow itself. After logging, collection
            // ends but isRunning stays true, so start will not relaunch it until stop is called.
            getComfortViewState()
                .catch { e ->
                    errorLog(
                        "Coroutine exception in service scope " +
                                "'$PIXEL_DISPLAY_MANAGER-CVManager': ${e.message}",
                        e,
                    )
                }
                .collect { mode ->
                    debugLog("sendCvModeToHal onEach " +
                        "isEnabled: ${mode.enabled}, intensity: ${mode.intensity}"
                    )
                    sendCvModeToHal(mode.display, mode.enabled, mode.intensity)
                    // Set after the HAL call even when it returned nonzero or threw a swallowed
                    // exception, so dump shows the last requested mode, not a confirmed one.
                    currentMode = mode
                }
        }
    }

    fun stop() {
        debugLog("Stopping CVManager.")
        isRunning = false
        // Cancels every coroutine in the shared scope, not just this collector.
        ComfortViewScope.coroutineScope.cancel()
    }

    private fun sendCvModeToHal(display: IDisplay, enabled: Boolean, intensity: Int) {
        debugLog("sendCvModeToHal(enabled=$enabled, intensity=$intensity)")
        try {
            debugLog("displayHal.setCvMode($display, $enabled, $intensity)")
            val result = display.setCvMode(enabled, intensity)
            // A nonzero status is only logged; collection continues.
            if (result != 0) {
                errorLog("setCvMode() failed, result=$result")
            }
        } catch (ex: Exception) {
            // Remote and unsupported-operation failures are logged and swallowed so later modes
            // still reach the HAL. Any other exception is rethrown out of collect, which the
            // upstream catch does not cover, so it ends the collection.
            when (ex) {
                is RemoteException, is UnsupportedOperationException -> {
                    errorLog("Failed to call setCvMode", ex)
                }
                else -> {
                    errorLog("Failed to call setCvMode", ex)
                    throw ex
                }
            }
        }
    }

    fun dump(writer: PrintWriter) {
        writer.println("CvManager:")
        writer.println("  Is Running: $isRunning")
        writer.println("  Cv Enabled: ${currentMode?.enabled}")
        writer.println("  Cv Intensity: ${currentMode?.intensity}")
    }

    companion object {
        private const val PIXEL_DISPLAY_MANAGER = "PixelDisplayManager"

        fun warningLog(message: String) {
            Log.w(PIXEL_DISPLAY_MANAGER, message)
        }
        fun errorLog(message: String, tr: Throwable? = null) {
            if (tr != null) {
                Log.e(PIXEL_DISPLAY_MANAGER, message, tr)
            } else {
                Log.e(PIXEL_DISPLAY_MANAGER, message)
            }
        }
        /** Debug logging is disabled; messages are dropped. */
        @Suppress("UNUSED_PARAMETER")
        fun debugLog(message: String) {
        }
    }
}
