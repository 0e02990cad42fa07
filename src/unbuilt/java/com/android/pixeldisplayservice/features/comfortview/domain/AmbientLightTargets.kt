package com.android.pixeldisplayservice.features.comfortview.domain

import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.ComfortViewStatus
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.ComfortViewTarget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Transform the ambient-light intensity flow into a flow of ComfortViewTarget by
 * combining it with the given ComfortViewStatus.
 */
internal fun Flow<Number>.toComfortViewTargets(
    mainStatus: ComfortViewStatus
): Flow<ComfortViewTarget> {
    // Every ambient sample yields a new target; Number.toInt() truncates fractions, e.g. 42.9
    // becomes 42.
    return map { intensity ->
        ComfortViewTarget(
            display = mainStatus.displayHal,
            // Keep the display and step duration of the given status.
            duration = mainStatus.transitionStepDuration,
            intensityTarget = intensity.toInt()
        )
    }
}
