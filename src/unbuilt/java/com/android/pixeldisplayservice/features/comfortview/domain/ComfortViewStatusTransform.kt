/*
 * Turns a flow of ComfortViewMode values into ComfortViewStatus output by collecting it with a
 * ComfortViewStatusCollector. That collector gets this downstream collector and every caller
 * argument.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<GetComfortViewStateImpl.ComfortViewStatus>.convertToComfortViewStatusTransform(
    flow: Flow<ComfortViewMode>,
    createSingleDisplayStatus: (IntensityTarget, IDisplay, Boolean) -> GetComfortViewStateImpl.ComfortViewStatus,
    getIntensityTarget: () -> IntensityTarget,
    impl: GetComfortViewStateImpl,
    isAmbient: Boolean
) {
    // Suspends until the mode flow completes, so an endless mode flow keeps this call suspended.
    flow.collect(ComfortViewStatusCollector(this, createSingleDisplayStatus,
        getIntensityTarget, impl, isAmbient))
}
