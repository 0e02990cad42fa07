/*
 * Answers each change signal by reading the intensity setting as a string for the data source's
 * user and passing its float value downstream.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import android.provider.Settings
import kotlinx.coroutines.flow.FlowCollector

class FloatSettingFlowCollector(
    private val collector: FlowCollector<Float>,
    private val impl: ComfortViewSettingsDataSourceImpl,
) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    val rawValue =
        Settings.System.getStringForUser(
            impl.context.contentResolver,
            "cv_preferred_intensity",
            impl.userId
        )
    // A missing or unparsable value, such as "abc", falls back to 0.5.
    collector.emit(rawValue?.toFloatOrNull() ?: /* default value */ 0.5f)
  }
}
