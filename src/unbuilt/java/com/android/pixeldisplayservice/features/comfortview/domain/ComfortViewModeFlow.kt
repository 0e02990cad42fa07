package com.android.pixeldisplayservice.features.comfortview.domain

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

/**
 * Creates the downstream [Flow] of [ComfortViewMode] values.
 *
 * When [mode] is the "disabled" constant (0), delegates to
 * [getDisabledComfortViewModeFlow]; otherwise, combines
 * [ComfortViewRepository.isAmbientAdaptationEnabled] with
 * [ComfortViewRepository.getPreferredIntensity] and routes through
 * the status-conversion, sensor-subscription, and intensity-transition
 * pipeline via [transitionFlowFor].
 *
 * @param mode The comfort-view mode value.
 * @return A [Flow] of [ComfortViewMode].
 */
internal fun GetComfortViewStateImpl.comfortViewModeFlow(mode: Int) =
    if (mode == 0) {
        // When comfort view is disabled, return a disabled mode flow for all HALs.
        getDisabledComfortViewModeFlow(displayRepository.getAllDisplayHals())
    } else {
        // combine re-emits on a change to either setting and pairs it with the latest value of the
        // other.
        combine(
            comfortViewRepository.isAmbientAdaptationEnabled(),
            comfortViewRepository.getPreferredIntensity(),
        ) { isEnabled, intensity ->
            mapComfortViewSettings(isEnabled, intensity)
        }.transformLatest { comfortViewSettings ->
            emitAll(transitionFlowFor(comfortViewSettings))
        }
    }
