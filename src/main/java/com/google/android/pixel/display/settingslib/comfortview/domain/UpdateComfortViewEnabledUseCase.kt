/*
 * Writes the Comfort View enabled setting, "1" or "0", for the user of the repository's data
 * source.
 */
package com.google.android.pixel.display.settingslib.comfortview.domain

import android.provider.Settings
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl
import javax.inject.Inject

class UpdateComfortViewEnabledUseCase @Inject constructor() {
    @Inject
    lateinit var comfortViewModeRepository: ComfortViewRepositoryImpl

    operator fun invoke(enabled: Boolean) {
        val dataSource = comfortViewModeRepository.comfortViewSettingsDataSource
        Settings.System.putStringForUser(
            dataSource.context.contentResolver,
            "cv_enabled",
            (if (enabled) 1 else 0).toString(),
            dataSource.userId
        )
    }
}
