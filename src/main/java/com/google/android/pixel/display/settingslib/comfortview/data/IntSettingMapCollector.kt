/*
 * On every change tick, reads the named Settings.System row for the owner's user and emits it
 * downstream as an Int.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import android.provider.Settings
import kotlinx.coroutines.flow.FlowCollector

class IntSettingMapCollector(
    private val downstream: FlowCollector<Int>,
    private val owner: ComfortViewSettingsDataSourceImpl,
    private val settingName: String,
    private val defaultValue: Boolean,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        with(owner) {
            // Null or non-integer text such as "1.5" falls back to the default, so with
            // defaultValue true the stream emits 1, and with false it emits 0.
            val rawValue =
                Settings.System.getStringForUser(
                    context.contentResolver,
                    settingName,
                    userId,
                )?.toIntOrNull()
                    ?: run {
                        if (defaultValue) {
                            1
                        } else {
                            0
                        }
                    }

            downstream.emit(rawValue)
        }
    }
}
