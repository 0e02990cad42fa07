/*
 * Builds the target to command from an ambient-light reading. When nothing has been commanded yet,
 * the reading passes through unchanged. Otherwise its step duration is chosen per display by
 * AmbientLightStepDurationSelector.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

internal class AmbientLightFlowFromStatusStep(
    private val impl: GetComfortViewStateImpl
) {
    fun transform(
        lastCommandedCondition: GetComfortViewStateImpl.ComfortViewTarget?,
        ambientState: GetComfortViewStateImpl.ComfortViewTarget
    ): GetComfortViewStateImpl.ComfortViewTarget {
        if (lastCommandedCondition == null) return ambientState
        // Only the display and the intensity carry over from the reading; its own step duration is
        // dropped.
        return GetComfortViewStateImpl.ComfortViewTarget(
            displayHal = ambientState.displayHal,
            transitionStepDuration = GetComfortViewStateImpl.TransitionStepDuration.BasedOnCurrentIntensity(
                AmbientLightStepDurationSelector(impl)
            ),
            intensity = ambientState.intensity
        )
    }
}
