/*
 * Turns a comfort view target into ComfortViewMode emissions, either one jump or a ramp of one
 * intensity unit per step. It reads the current hardware intensity from the single or active
 * display, picks a per-step delay from the target's transition setting, then emits every value to
 * each display the HAL covers, including the mirror display for dual setups.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits an intensity transition from the current hardware intensity to
 * [ComfortViewTarget.intensity].
 *
 * Depending on [ComfortViewTarget.transitionStepDuration], the change is applied
 * instantly or step-by-step with a configurable delay. Each step is emitted
 * to all affected displays by a new [ComfortViewMode].
 *
 * @param target The intensity target and transition timing configuration.
 */
internal suspend fun FlowCollector<ComfortViewMode>.emitIntensityTransition(
    impl: GetComfortViewStateImpl,
    target: GetComfortViewStateImpl.ComfortViewTarget,
) {
    val displays = when (val hal = target.displayHal) {
        is GetComfortViewStateImpl.DisplayHal.SingleDisplay -> listOf(hal.display)
        is GetComfortViewStateImpl.DisplayHal.DualDisplay ->
            listOf(hal.activeDisplay, hal.mirrorDisplay)
    }
    val display = when (val hal = target.displayHal) {
        is GetComfortViewStateImpl.DisplayHal.SingleDisplay -> hal.display
        is GetComfortViewStateImpl.DisplayHal.DualDisplay -> hal.activeDisplay
    }
    // A null hardware reading counts as 0, so a display with no current intensity ramps up from
    // zero.
    val currentIntensity =
        impl.displayRepository.getCurrentComfortViewIntensity(display) ?: 0
    val transitionIntensity = target.intensity
    val delay = when (val step = target.transitionStepDuration) {
        is GetComfortViewStateImpl.TransitionStepDuration.Instant -> 0L
        is GetComfortViewStateImpl.TransitionStepDuration.FixedTime ->
            step.transitionStepDurationMs

        is GetComfortViewStateImpl.TransitionStepDuration.BasedOnCurrentIntensity ->
            step.getTransitionStepDurationMs(
                display,
                transitionIntensity,
            )
    }
    // With no delay or no change, the target is emitted once per display and the function returns,
    // so an unchanged intensity is still re-emitted.
    if (delay == 0L || currentIntensity == transitionIntensity) {
        displays.forEach { display ->
            emit(
                ComfortViewMode(
                    display = display,
                    isStable = true,
                    intensity = transitionIntensity
                )
            )
        }
        return
    }

    // Both ranges leave out the current value: going from 3 to 6 emits 4, 5, 6, and going from 6
    // to 3 emits 5, 4, 3, with one delay before each value.
    val progression = if (currentIntensity < transitionIntensity) {
        (currentIntensity + 1)..transitionIntensity
    } else {
        (currentIntensity - 1) downTo transitionIntensity
    }
    progression.forEach { step ->
        delay(delay)
        displays.forEach { display ->
            emit(ComfortViewMode(display = display, isStable = true, intensity = step))
        }
    }
}
