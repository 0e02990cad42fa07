/*
 * Holds build-type flags and dispatches debug command bundles to ComfortView tuning setters.
 * handleDebugCommandBundle reads command_type and routes to one handler. Each handler checks its
 * bundle fields and calls the matching setter on the ComfortViewManagerProvider instance only when
 * they are present. Missing or unknown input is logged and ignored.
 */
package com.android.pixeldisplayservice.utils

import android.os.Build
import android.os.Bundle
import android.util.Log
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxIntensityEntry
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider

object DebugUtils {
    private const val TAG = "PixelDisplayService-DebugUtils"

    /**
     * Computed once when the object is first loaded. Build.TYPE is fixed for the running system,
     * so isDebuggable() always returns the same value.
     */
    private val isDebuggable = Build.TYPE == "userdebug" || Build.TYPE == "eng"

    // Indicating this is an 'eng' or 'userdebug' build
    @JvmField
    val isDebugBuild = Build.TYPE == "userdebug" || Build.TYPE == "eng"

    // Indicating that a debug intent can be handled
    @JvmField
    val isDebugIntentFeatureEnabled = false

    // Indicate this is a '-debuggable' build
    @JvmStatic
    fun isDebuggable() = isDebuggable

    @JvmStatic
    fun handleDebugCommandBundle(bundle: Bundle) {
        if (bundle.isEmpty()) {
            Log.w(TAG, "Intent debug command bundle has no parameters")
            return
        }

        // getString returns null for a missing key, which matches no branch and falls through to
        // the unknown-command warning.
        val commandType = bundle.getString("command_type")
        when (commandType) {
            "cv_set_transition_low_to_high_time_ms" -> handleCvSetTransitionLowToHighTimeMs(bundle)
            "cv_set_transition_high_to_low_time_ms" -> handleCvSetTransitionHighToLowTimeMs(bundle)
            "cv_set_debounce_time_ms" -> handleCvSetDebounceTimeMs(bundle)
            "cv_set_lux_mapping" -> handleCvSetLuxMapping(bundle)
            else -> Log.w(TAG, "Unknown command type: $commandType")
        }
    }

    /**
     * Builds the lux-to-intensity table from keys intensity#10 down to intensity#1, highest
     * intensity first, then appends intensity 0 with an infinite lux bound. If any key is absent,
     * the handler returns and nothing is sent. For example, intensity#10=5 becomes the entry (5.0,
     * 10), and a complete bundle yields 11 entries ending in (Infinity, 0).
     */
    private fun handleCvSetLuxMapping(bundle: Bundle) {
        val luxIntensityPairs = mutableListOf<ComfortViewLuxIntensityEntry>()
        // Full lux mapping consists of 11 intensity values in the range [0, 10]
        for (intensityIndex in listOf(10, 9, 8, 7, 6, 5, 4, 3, 2, 1)) {
            // The default of -1 marks a missing key, so an explicit lux value of -1 is treated as
            // missing as well.
            val luxValue = bundle.getInt("intensity#$intensityIndex", -1)
            if (luxValue != -1) {
                luxIntensityPairs.add(ComfortViewLuxIntensityEntry(luxValue.toFloat(), intensityIndex))
            } else {
                Log.w(TAG, "Missing lux value for intensity $intensityIndex. Skipping.")
                return
            }
        }
        // The 0 intensity has an infinitely large lux range
        luxIntensityPairs.add(ComfortViewLuxIntensityEntry(Float.POSITIVE_INFINITY, 0))

        Log.i(TAG, "Changing lux-intensity mapping to: $luxIntensityPairs")
        ComfortViewManagerProvider.getInstance().setComfortViewLuxMapping(luxIntensityPairs)
    }

    private fun handleCvSetDebounceTimeMs(bundle: Bundle) {
        // Both a missing duration and an explicit -1 are rejected. Zero and other negative values
        // pass through unchecked.
        val duration = bundle.getInt("duration", -1)
        if (duration == -1) {
            Log.w(TAG, "Invalid debounce duration: $duration")
            return
        }

        Log.i(TAG, "Changing debounce duration: $duration")
        ComfortViewManagerProvider.getInstance().setDebounceDurationMs(duration)
    }

    /**
     * Uses the same -1 check as the debounce handler. The value goes to the per-step low-to-high
     * transition setter.
     */
    private fun handleCvSetTransitionLowToHighTimeMs(bundle: Bundle) {
        val duration = bundle.getInt("duration", -1)
        if (duration == -1) {
            Log.w(TAG, "Invalid transition duration: $duration")
            return
        }

        Log.i(TAG, "Changing low to high transition duration: $duration")
        ComfortViewManagerProvider.getInstance().setTransitionLowToHighStepDurationMs(duration)
    }

    private fun handleCvSetTransitionHighToLowTimeMs(bundle: Bundle) {
        val duration = bundle.getInt("duration", -1)
        if (duration == -1) {
            Log.w(TAG, "Invalid transition duration: $duration")
            return
        }

        Log.i(TAG, "Changing high to low transition duration: $duration")
        ComfortViewManagerProvider.getInstance().setTransitionHighToLowStepDurationMs(duration)
    }
}
