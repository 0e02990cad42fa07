package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

/** See [MainStatusStepDurationRef]; the same method, referenced for the duration of the
 * merged ambient target. */
internal class AmbientStepDurationRef(private val receiver: GetComfortViewStateImpl) :
    (IDisplay, Int) -> Long {
    /**
     * Evaluated lazily, so the duration reflects the intensity at the moment the merged ambient
     * target is applied.
     */
    override fun invoke(disp: IDisplay, intensity: Int): Long =
        receiver.getTransitionStepDurationForStandardDynamicMode(disp, intensity)
}
