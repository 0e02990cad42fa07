package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

/** Bound reference to [GetComfortViewStateImpl.getTransitionStepDurationForStandardDynamicMode]
 * used when building the main status. */
internal class MainStatusStepDurationRef(private val receiver: GetComfortViewStateImpl) :
    (IDisplay, Int) -> Long {
    /**
     * Forwards the display and current intensity unchanged; the step duration is whatever the
     * receiver computes at call time.
     */
    override fun invoke(disp: IDisplay, intensity: Int): Long =
        receiver.getTransitionStepDurationForStandardDynamicMode(disp, intensity)
}
