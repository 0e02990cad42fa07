/*
 * Adapts a stream of change signals into a stream of floats by giving each collection its own
 * FloatSettingFlowCollector, so every signal yields one read.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatSettingFlow(
    private val upstream: Flow<Unit>,
    private val impl: ComfortViewSettingsDataSourceImpl
) : Flow<Float> {
  override suspend fun collect(collector: FlowCollector<Float>) {
    upstream.collect(
        FloatSettingFlowCollector(
            collector = collector,
            impl = impl
        )
    )
  }
}
