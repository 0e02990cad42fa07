package com.android.pixeldisplayservice.features.comfortview.data

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal

/**
 * Contains information about the display state.
 *
 * [displayState] - The current state of the display.
 * [comfortViewHal] - The current comfort view hal + model.
 * [previousDisplayInfoWithPrevious] - The previous display state and 1 level before that.
 * [displayEvent] - The type of display event that is being captured object data.
 */
data class DisplayInfoWithPreviousInfo(
    val comfortViewHal: ComfortViewHal,
    val displayState: DisplayState,
    val previousDisplayInfoWithPrevious: DisplayInfoWithPreviousInfo?,
) {
    /**
     * Derived once at construction from the current and previous state, so it never changes
     * afterwards.
     */
    val displayEvent: DisplayEvent
    init {
        val previousDisplayState = previousDisplayInfoWithPrevious?.displayState
        val previousComfortViewHal = previousDisplayInfoWithPrevious?.comfortViewHal

        displayEvent = when {
            // Branch order matters: the first matching condition wins, so the state transitions
            // are checked before NO_CHANGE.
            previousDisplayInfoWithPrevious == null && displayState == DisplayState.ON -> DisplayEvent.INIT_ON
            displayState == DisplayState.ON && previousDisplayState == DisplayState.OFF -> DisplayEvent.OFF_TO_ON
            displayState == DisplayState.ALWAYS_ON_DISPLAY && previousDisplayState == DisplayState.OFF -> DisplayEvent.OFF_TO_AOD
            displayState == DisplayState.OFF && previousDisplayState == DisplayState.ALWAYS_ON_DISPLAY -> DisplayEvent.AOD_TO_OFF
            displayState == DisplayState.OFF && previousDisplayState == DisplayState.ON -> DisplayEvent.ON_TO_OFF
            displayState == DisplayState.ON && previousDisplayState == DisplayState.ALWAYS_ON_DISPLAY -> DisplayEvent.AOD_TO_ON
            displayState == DisplayState.ALWAYS_ON_DISPLAY && previousDisplayState == DisplayState.ON -> DisplayEvent.ON_TO_AOD
            // Any non-null previous state counts, including DUAL_SCREEN itself, so repeated
            // dual-screen info is reported as ON_TO_DUAL rather than NO_CHANGE.
            displayState == DisplayState.DUAL_SCREEN && previousDisplayState !== null -> DisplayEvent.ON_TO_DUAL
            displayState == DisplayState.ON && previousDisplayState == DisplayState.DUAL_SCREEN -> DisplayEvent.DUAL_TO_ON
            // A repeated state with a different comfort view hal falls through to UNKNOWN.
            displayState == previousDisplayState && comfortViewHal == previousComfortViewHal -> DisplayEvent.NO_CHANGE
            else -> DisplayEvent.UNKNOWN
        }
    }
}
