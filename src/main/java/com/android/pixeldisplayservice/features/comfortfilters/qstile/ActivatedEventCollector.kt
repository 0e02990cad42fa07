/*
 * Wraps a downstream collector and forwards only Activated NightLightEvents, dropping every other
 * event type without error; ActivatedEventFlow installs it on each collection.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.pixel.display.settingslib.nightlight.domain.NightLightEvent
import com.google.android.pixel.display.settingslib.nightlight.domain.`NightLightEvent$Activated`

import kotlinx.coroutines.flow.FlowCollector

/** Filters flow based on NightLightEvent type */
class ActivatedEventCollector(
    private val collector: FlowCollector<NightLightEvent>
) : FlowCollector<NightLightEvent> {

    override suspend fun emit(value: NightLightEvent) {
        // Only process if the event is an activation change
        if (value is `NightLightEvent$Activated`) {
            collector.emit(value)
        }
    }
}
