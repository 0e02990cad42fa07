/*
 * Adapts an Int flow into a Boolean flow, collecting the source anew for each collector.
 */
package com.google.android.pixel.display.settingslib.comfortview.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the stored setting value to whether Comfort View is enabled (value 1). */
class ComfortViewEnabledMapFlow(private val sourceFlow: Flow<Int>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emission suspends until the downstream collector takes each value, so for example 2
        // arrives as false.
        sourceFlow.collect { collector.emit(it == 1) }
    }
}
