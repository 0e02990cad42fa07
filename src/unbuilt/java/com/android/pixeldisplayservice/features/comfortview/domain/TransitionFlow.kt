package com.android.pixeldisplayservice.features.comfortview.domain

import kotlinx.coroutines.flow.Flow

/**
 * Creates the [Flow] of [ComfortViewMode] values for a given comfort-view
 * configuration.
 *
 * Chains [convertToComfortViewStatus] → [subscribeToAmbientLightSensorIfRequired]
 * → [handleIntensityTransition] to produce the final pipeline from raw settings
 * to emitted modes.
 *
 * @param comfortViewSettings Pair of (isAmbientAdaptationEnabled, preferredIntensity).
 * @return A [Flow] of [ComfortViewMode] for transitioning intensities.
 */
internal fun GetComfortViewStateImpl.transitionFlowFor(
    comfortViewSettings: Pair<Boolean, Int>,
): Flow<ComfortViewMode> {
    // The pair order is (isAmbientAdaptationEnabled, preferredIntensity), which matches
    // mapComfortViewSettings in comfortViewModeFlow.
    val (isAmbientAdaptationEnabled, preferredIntensity) = comfortViewSettings
    // The display changes flow is fetched anew for each settings pair, and the sensor is
    // subscribed only after the status has been worked out.
    return convertToComfortViewStatus(
        displayChangesFlow = displayRepository.getDisplayChangesFlow(),
        isAmbientAdaptationEnabled = isAmbientAdaptationEnabled,
        preferredIntensity = preferredIntensity,
    )
        .subscribeToAmbientLightSensorIfRequired()
        .handleIntensityTransition()
}
