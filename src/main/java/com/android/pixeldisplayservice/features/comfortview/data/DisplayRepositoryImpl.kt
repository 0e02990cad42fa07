/*
 * Keeps per-display ComfortView intensities and turns framework display callbacks into a stream of
 * display-state changes for the ComfortView HALs, which are keyed by display unique id. The
 * current intensity of each display lives in a synchronized map of AtomicInteger holders, which
 * the setter and getter share. The changes flow registers a DisplayListener on the given handler
 * and sends one starting value. Each callback, and the starting value, recomputes the relevant
 * display's id and state, looks up its HAL and pairs them. Each pair is then linked to the
 * previous result, and events classed as NO_CHANGE or UNKNOWN are dropped.
 */
package com.android.pixeldisplayservice.features.comfortview.data

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.util.Log
import android.view.Display
import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal
import com.google.hardware.pixel.display.IDisplay
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.scan

class DisplayRepositoryImpl(
    private val context: Context,
    private val displayManager: DisplayManager,
    private val hals: Map<String, ComfortViewHal>,
    private val handler: Handler,
) : DisplayRepository {

    /**
     * More than one HAL entry switches getUpdatedDisplayInfo to looking at every internal display
     * instead of only the context's display.
     */
    private val isMultiDisplayDevice: Boolean = hals.size > 1

    override fun getAllDisplayHals(): List<IDisplay> = hals.values.map { it.display }

    override fun getAllComfortViewHals(): List<ComfortViewHal> = hals.values.toList()

    // Use map instead of mutable variables since different displays can have different state.
    // Synchronized, since each display's transition writes it from its own coroutine.
    private val currentComfortViewIntensityMap =
        Collections.synchronizedMap(mutableMapOf<IDisplay?, AtomicInteger>())

    override fun setCurrentComfortViewIntensity(display: IDisplay?, intensity: Int?) {
        // A null intensity removes the display's entry, so the getter returns null for it
        // afterwards.
        if (intensity == null) {
            currentComfortViewIntensityMap.remove(display)
            return
        }
        
        // An existing holder is updated in place; a new AtomicInteger is stored only the first
        // time a display is seen.
        val atomicIntensity = currentComfortViewIntensityMap[display]
        if (atomicIntensity == null) {
            currentComfortViewIntensityMap[display] = AtomicInteger(intensity)
        } else {
            atomicIntensity.set(intensity)
        }
    }

    /**
     * A display with no entry, including a null display that was never set, yields null.
     */
    override fun getCurrentComfortViewIntensity(display: IDisplay?): Int? =
        currentComfortViewIntensityMap[display]?.get()

    /**
     * Downstream, scan starts from null and links each pair to the previous result, stripping that
     * result's own previous link so the chain stays one level deep. filterNotNull drops the null
     * seed, and distinctUntilChanged drops repeats by equality.
     */
    override fun getDisplayChangesFlow(): Flow<DisplayInfoWithPreviousInfo> = callbackFlow {
        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) { /* no-op */ }

            override fun onDisplayRemoved(displayId: Int) { /* no-op */ }

            // The displayId argument is ignored: every change re-reads the tracked display, so a
            // change on any display can produce an emission.
            override fun onDisplayChanged(displayId: Int) {
                val (displayUniqueId, displayState) = getUpdatedDisplayInfo()
                // A unique id with no matching HAL, or an unknown state, sends nothing.
                val hal = displayUniqueId?.let { hals[it] }
                if (hal != null && displayState != null) {
                    trySend(Pair(hal, displayState))
                }
            }
        }

        // Callbacks run on the handler's thread and keep sending into the channel until awaitClose
        // unregisters them.
        displayManager.registerDisplayListener(/* listener = */ listener, /* handler = */ handler)

        // Emit the info for the initial emission of the Flow.
        val (displayUniqueId, displayState) = getUpdatedDisplayInfo()
        // The starting value lets collectors get a state before any callback fires.
        val hal = displayUniqueId?.let { hals[it] }
        if (hal != null && displayState != null) {
            trySend(Pair(hal, displayState))
        }

        awaitClose {
            displayManager.unregisterDisplayListener(listener)
        }
    }
        .scan(initial = null as DisplayInfoWithPreviousInfo?) { previousDisplayInfo, (hal, displayState) ->
            DisplayInfoWithPreviousInfo(
                hal,
                displayState,
                previousDisplayInfo?.copy(previousDisplayInfoWithPrevious = null),
            )
        }
        .filterNotNull()
        .filter { it.displayEvent !in listOf(DisplayEvent.NO_CHANGE, DisplayEvent.UNKNOWN) }
        .distinctUntilChanged()

    // Determines the display unique id and the display state of the current display or, on multi
    // display devices, of the default internal display.
    private fun getUpdatedDisplayInfo(): DisplayInfo {
        val currentDisplay = context.display

        // On single display devices, the updated display info is for the current display.
        if (!isMultiDisplayDevice) {
            // Here the state is never null, because getDisplayState maps every value.
            return DisplayInfo(currentDisplay.uniqueId, currentDisplay.getDisplayState())
        }

        // On multi display devices, we need to look at both displays.
        var displayUniqueId: String? = null
        var outerDisplayState: DisplayState?= null
        var innerDisplayState: DisplayState? = null

        // Disabled displays are included so that a switched-off inner screen still reports its
        // state.
        val displays = displayManager.getDisplays(
            DisplayManager.DISPLAY_CATEGORY_ALL_INCLUDING_DISABLED
        ).filter { it.type == Display.TYPE_INTERNAL }
        // The default display supplies the id and the outer state, and any other internal display
        // sets the inner state, so the last one seen wins.
        displays.forEach { display ->
            if (display.displayId == Display.DEFAULT_DISPLAY) {
                displayUniqueId = display.uniqueId
                outerDisplayState = display.getDisplayState()
            } else {
                // The inner state only affects the result when both screens are on.
                innerDisplayState = display.getDisplayState()
            }
        }

        // Outer ON with inner ON gives DUAL_SCREEN. Outer ON with inner OFF gives ON, and outer
        // OFF with inner ON gives OFF. With no default display the state stays null.
        val displayState = when {
            outerDisplayState == DisplayState.ON && innerDisplayState == DisplayState.ON -> DisplayState.DUAL_SCREEN
            else -> outerDisplayState
        }

        return DisplayInfo(displayUniqueId, displayState)
    }

    /**
     * The on state is checked first, then off, then doze.
     */
    private fun Display.getDisplayState(): DisplayState = when {
        Display.isOnState(this.state) -> {
            DisplayState.ON
        }
        Display.isOffState(this.state) -> {
            DisplayState.OFF
        }
        Display.isDozeState(this.state) -> {
            DisplayState.ALWAYS_ON_DISPLAY
        }
        else -> {
            // Any state that isn't on, off or doze is logged and treated as OFF.
            Log.e(TAG, "Unsupported display state: ${this.state}")
            DisplayState.OFF
        }
    }

    private data class DisplayInfo(val uniqueId: String?, val state: DisplayState?)

    private companion object {
        private const val TAG = "DisplayRepositoryImpl"
    }
}
