package com.android.pixeldisplayservice.features.comfortview.domain

/**
 * Durations used for ComfortView intensity transitions.
 *
 * @property debounceDurationMs Controls the amount of time between configuration change and the
 *   intensity transition.
 * @property lowToHighTransitionStepDurationMs Duration of each transition step from low to high
 *   intensity.
 * @property highToLowTransitionStepDurationMs Duration of each transition step from high to low
 *   intensity.
 * @property aodToOnTransitionStepDurationMs Duration of each transition step from AOD to ONX
 *   intensity.
 * @property onToAodTransitionStepDurationMs Duration of each transition step from ONX to AOD
 *   intensity.
 */
data class IntensityTransitionDurations(
    val debounceDurationMs: Long,
    val lowToHighTransitionStepDurationMs: Long,
    val highToLowTransitionStepDurationMs: Long,
    val aodToOnTransitionStepDurationMs: Long,
    val onToAodTransitionStepDurationMs: Long,
)
