package com.android.pixeldisplayservice.features.comfortview.domain

import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.ComfortViewTarget
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl.TransitionStepDuration

/**
 * Create the desired target from the previous target and the latest ambient target.
 * A `null` previous target means the ambient target is used as is; otherwise the ambient
 * target gets a step duration based on the current intensity.
 * @param mainTarget The previous target.
 * @param ambientTarget The latest intensity target computed based on the ambient light levels.
 */
internal fun GetComfortViewStateImpl.mergeMainTargetWithAmbientTarget(
    mainTarget: ComfortViewTarget?,
    ambientTarget: ComfortViewTarget
): ComfortViewTarget {
    // Only the nullness of the previous target matters; its display, duration and intensity are
    // never read, and the ambient intensity always wins.
    return if (mainTarget == null) ambientTarget
    else ambientTarget.copy(
        duration = TransitionStepDuration.BasedOnCurrentIntensity(AmbientStepDurationRef(this))
    )
}
