/*
 * Turns a target intensity into ComfortViewMode emissions that move one unit at a time from the
 * stored intensity toward the target. The step duration passes after each value. Every value goes
 * to each display of the target, the active display before the mirror. This code reads stored
 * intensities but never writes them.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class IntensityTransitionFlow(private val impl: GetComfortViewStateImpl) {
    suspend fun emitTransition(
        collector: FlowCollector<ComfortViewMode>,
        transitionState: GetComfortViewStateImpl.ComfortViewTarget
    ) {
        val display = when (val hal = transitionState.displayHal) {
            is GetComfortViewStateImpl.DisplayHal.SingleDisplay -> hal.display
            // Dual displays take the active display's intensity as the starting point
            is GetComfortViewStateImpl.DisplayHal.DualDisplay -> hal.activeDisplay
        }
        // A display with no stored entry starts the ramp from 0.
        val previousIntensity = impl.displayRepository.currentComfortViewIntensityMap[display]?.get() ?: 0
        val targetIntensity = transitionState.intensity
        val transitionStepDurationMs = when (val duration = transitionState.transitionStepDuration) {
            is GetComfortViewStateImpl.TransitionStepDuration.Instant -> 0L
            is GetComfortViewStateImpl.TransitionStepDuration.FixedTime -> duration.transitionStepDurationMs
            is GetComfortViewStateImpl.TransitionStepDuration.BasedOnCurrentIntensity -> {
                duration.getTransitionStepDurationMs(display, targetIntensity)
            }
        }
        val displays = when (val hal = transitionState.displayHal) {
            is GetComfortViewStateImpl.DisplayHal.SingleDisplay -> listOf(hal.display)
            is GetComfortViewStateImpl.DisplayHal.DualDisplay -> listOf(hal.activeDisplay, hal.mirrorDisplay)
        }

        // A zero step duration, which Instant always gives, or an unchanged value emits the target
        // once per display with no delay.
        if (transitionStepDurationMs == 0L || previousIntensity == targetIntensity) {
            displays.forEach { collector.emit(ComfortViewMode(it, true, targetIntensity)) }
            return
        }

        // The start skips the current value. For example, 2 to 5 emits 3, 4, 5, and 5 to 2 emits
        // 4, 3, 2.
        val (stepStart, stepEnd, stepIncrement) = if (previousIntensity < targetIntensity) {
            Triple(previousIntensity + 1, targetIntensity, 1)
        } else {
            Triple(previousIntensity - 1, targetIntensity, -1)
        }
        var stepCounter = stepStart
        while (true) {
            displays.forEach {
                collector.emit(ComfortViewMode(it, true, stepCounter))
            }
            // The delay also follows the last value, so 2 to 5 at 50 ms takes 150 ms.
            delay(transitionStepDurationMs)
            // This check comes after the emit, so the target itself is always sent. Each pass
            // moves the counter one unit toward stepEnd, so the loop ends.
            if (stepCounter == stepEnd) break
            stepCounter += stepIncrement
        }
    }
}
