/*
 * Cold Flow<Int> that hands a setting name and Boolean default to IntSettingMapCollector, which
 * turns each upstream Unit tick into a fresh read of that row.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntSettingMapFlow(
    private val upstream: Flow<Unit>,
    private val owner: ComfortViewSettingsDataSourceImpl,
    private val settingName: String,
    private val defaultValue: Boolean,
) : Flow<Int> {
    /**
     * Each collect call builds a new collector, so concurrent collections share no state.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(
            IntSettingMapCollector(
                downstream = collector,
                owner = owner,
                settingName = settingName,
                defaultValue = defaultValue,
            ),
        )
    }
}
