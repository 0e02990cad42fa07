package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

/** See [MainStatusStepDurationRef]; a second reference to the same method, used at another
 * place when building the main status. */
internal class MainStatusStepDurationRefAlt(private val receiver: GetComfortViewStateImpl) :
    (IDisplay, Int) -> Long {
    /**
     * Behaves exactly like MainStatusStepDurationRef; keep both delegating to the same method so
     * the durations agree.
     */
    override fun invoke(disp: IDisplay, intensity: Int): Long =
        receiver.getTransitionStepDurationForStandardDynamicMode(disp, intensity)
}
