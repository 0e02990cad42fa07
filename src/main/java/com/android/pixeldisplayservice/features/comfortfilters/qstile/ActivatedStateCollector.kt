/*
 * Adapts a Boolean collector to take NightLightEvents by emitting each event's isActivated value.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.pixel.display.settingslib.nightlight.domain.NightLightEvent
import com.google.android.pixel.display.settingslib.nightlight.domain.`NightLightEvent$Activated`

import kotlinx.coroutines.flow.FlowCollector

/** Maps NightLightEvents to the state of the NL Toggle (on/off). */
class ActivatedStateCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<NightLightEvent> {

    override suspend fun emit(value: NightLightEvent) {
        // The cast throws ClassCastException for any event other than Activated, so the upstream
        // flow must already be filtered.
        collector.emit((value as `NightLightEvent$Activated`).isActivated)
    }
}
