/*
 * Adapts an Int flow into a Boolean flow, collecting the source anew for each collector.
 */
package com.google.android.pixel.display.settingslib.comfortview.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the stored setting value to whether ambient adaptation is enabled (value 1). */
class AmbientAdaptationEnabledMapFlow(
    private val sourceFlow: Flow<Int>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Any value other than 1, such as 0 or 2, emits false.
        sourceFlow.collect { value: Int ->
            collector.emit(value == 1)
        }
    }
}
