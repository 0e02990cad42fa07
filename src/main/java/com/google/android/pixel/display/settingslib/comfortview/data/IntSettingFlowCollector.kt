/*
 * Answers each change signal by reading the named system setting for the data source's user and
 * emitting its integer value downstream.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import android.provider.Settings
import kotlinx.coroutines.flow.FlowCollector

class IntSettingFlowCollector(
    private val collector: FlowCollector<Int>,
    private val impl: ComfortViewSettingsDataSourceImpl,
    private val settingName: String,
    private val defaultValue: Boolean,
) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    val rawValue =
        Settings.System.getStringForUser(
            impl.context.contentResolver,
            settingName,
            impl.userId
        )
    // Absent or non-integer text, such as "2.5", yields 1 when the default flag is set, otherwise
    // 0.
    collector.emit(rawValue?.toIntOrNull() ?: if (defaultValue) 1 else 0)
  }
}
