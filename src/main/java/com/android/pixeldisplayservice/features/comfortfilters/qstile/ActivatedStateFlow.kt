/*
 * Turns a NightLightEvent flow into a Boolean flow by wrapping each collector in
 * ActivatedStateCollector, so every collect runs the source again. The source must emit only
 * Activated events, or the cast in the collector throws.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.pixel.display.settingslib.nightlight.domain.NightLightEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of boolean values that represent ON/OFF states of the Night Light Toggle */
class ActivatedStateFlow(private val source: Flow<NightLightEvent>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        return source.collect(ActivatedStateCollector(collector))
    }
}
