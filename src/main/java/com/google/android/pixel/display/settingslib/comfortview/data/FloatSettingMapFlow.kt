/*
 * Cold Flow<Float> that turns each upstream Unit tick into a fresh intensity read via
 * FloatSettingMapCollector.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatSettingMapFlow(
    private val upstream: Flow<Unit>,
    private val owner: ComfortViewSettingsDataSourceImpl,
) : Flow<Float> {
    /**
     * Each collect call gets its own collector, so separate collections share no state.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(
            FloatSettingMapCollector(
                downstream = collector,
                owner = owner,
            ),
        )
    }
}
