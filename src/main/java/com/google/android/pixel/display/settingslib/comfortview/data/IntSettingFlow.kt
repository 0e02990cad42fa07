/*
 * Adapts a change-signal stream into integer values. Each collect call collects the upstream once,
 * through a new IntSettingFlowCollector that carries the setting name and the default flag.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntSettingFlow(
    private val upstream: Flow<Unit>,
    private val impl: ComfortViewSettingsDataSourceImpl,
    private val settingName: String,
    private val defaultValue: Boolean
) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(
        IntSettingFlowCollector(
            collector = collector,
            impl = impl,
            settingName = settingName,
            defaultValue = defaultValue
        )
    )
  }
}
