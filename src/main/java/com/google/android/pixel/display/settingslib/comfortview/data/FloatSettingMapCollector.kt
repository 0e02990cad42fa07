/*
 * On each change tick, reads the intensity row as a string for the owner's user, parses it as a
 * float and forwards it downstream.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import android.provider.Settings
import kotlinx.coroutines.flow.FlowCollector

class FloatSettingMapCollector(
    private val downstream: FlowCollector<Float>,
    private val owner: ComfortViewSettingsDataSourceImpl,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        with(owner) {
            // The row name is fixed here rather than passed in; "0.8" yields 0.8f, while null or
            // "abc" yields 0.5f.
            val rawValue =
                Settings.System.getStringForUser(
                    context.contentResolver,
                    "cv_preferred_intensity",
                    userId,
                )
            // Missing or unparsable values fall back to the mid intensity.
            val parsedValue = rawValue?.toFloatOrNull() ?: 0.5f
            downstream.emit(parsedValue)
        }
    }
}
