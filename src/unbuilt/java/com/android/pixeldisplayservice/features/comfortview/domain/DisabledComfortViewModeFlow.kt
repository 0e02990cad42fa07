/*
 * Builds a cold flow that runs again on each collection, giving one mode per display in list
 * order.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

import kotlinx.coroutines.flow.flow

/**
 * Emits a disabled mode for every display.
 */
internal fun getDisabledComfortViewModeFlow(
    displays: List<IDisplay>
) = flow {
    for (display in displays) {
        // An empty display list completes the flow without emitting.
        emit(
            ComfortViewMode(display, false, 0)
        )
    }
}
