/*
 * Picks the delay between intensity steps by comparing the target with the display's stored
 * intensity, returning one of two configured durations.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

/**
 * Selects the appropriate step duration for an intensity transition.
 *
 * - [lowToHighTransitionStepDurationMs] is used when the target intensity is above the current one
 * - [highToLowTransitionStepDurationMs] is used otherwise
 */
internal class AmbientLightStepDurationSelector(
    private val impl: GetComfortViewStateImpl
) : ((IDisplay, Int) -> Long) {
    override fun invoke(display: IDisplay, targetIntensity: Int): Long {
        // A display with no stored entry counts as 0. So target 4 picks the low-to-high duration,
        // while equal values, such as 3 to 3, pick high-to-low.
        val currentIntensity =
            impl.displayRepository.currentComfortViewIntensityMap[display]?.get() ?: 0
        return if (targetIntensity > currentIntensity) {
            impl.durations.lowToHighTransitionStepDurationMs
        } else {
            impl.durations.highToLowTransitionStepDurationMs
        }
    }
}
