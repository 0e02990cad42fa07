/*
 * Wraps a NightLightEvent flow so that each collection passes through ActivatedEventCollector and
 * only Activated events reach the caller. Chaining it in front of ActivatedStateFlow keeps that
 * flow's cast from failing.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.pixel.display.settingslib.nightlight.domain.NightLightEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Filters a flow down to NightLightEvents that represent state changes of Night Light. */
class ActivatedEventFlow(private val source: Flow<NightLightEvent>) : Flow<NightLightEvent> {

    override suspend fun collect(collector: FlowCollector<NightLightEvent>) {
        return source.collect(ActivatedEventCollector(collector))
    }
}
