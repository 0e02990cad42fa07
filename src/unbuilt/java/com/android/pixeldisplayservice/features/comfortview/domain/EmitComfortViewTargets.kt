/*
 * Turns one comfort view status into targets on the calling flow collector, choosing the branch by
 * the status's intensity target. The two fixed cases emit once, copying displayHal and
 * transitionStepDuration from the status, while the light-sensor case hands off to impl.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.ComfortViewStatus
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.ComfortViewTarget
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.IntensityTarget
import kotlinx.coroutines.flow.FlowCollector

// Emits a fixed target for disabled or fixed intensity; for sensor-based intensity the ambient light flow is forwarded.
internal suspend fun FlowCollector<ComfortViewTarget>.emitComfortViewTargets(
    impl: GetComfortViewStateImpl,
    status: ComfortViewStatus
) {
    // A temporary disable still emits a target, with intensity 0, rather than emitting nothing.
    when (val it = status.intensityTarget) {
        is IntensityTarget.TemporaryDisabled -> emit(
            ComfortViewTarget(
                status.displayHal, status.transitionStepDuration, 0
            )
        )
        is IntensityTarget.ParticularIntensity -> emit(
            ComfortViewTarget(
                status.displayHal, status.transitionStepDuration, it.intensity
            )
        )
        is IntensityTarget.LightSensorBased -> {
            // This collect suspends until the ambient light flow ends, so each sensor-derived
            // target is re-emitted in arrival order.
            impl.getAmbientLightFlowFromStatus(status).collect { target ->
                emit(target)
            }
        }
    }
}
