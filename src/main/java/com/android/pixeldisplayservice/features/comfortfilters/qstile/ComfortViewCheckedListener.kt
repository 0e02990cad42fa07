/*
 * Writes the Comfort View switch's new state straight to the system settings table. It reaches
 * through the update use case to its repository's data source to get the context and the user id.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.provider.Settings
import android.widget.CompoundButton

import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewSettingsDataSourceImpl

/** Given Comfort View's enabled state, update the value in Settings. */
class ComfortViewCheckedListener(private val factory: ComfortFiltersDialogFactory) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val comfortViewSettingsDataSource: ComfortViewSettingsDataSourceImpl =
            factory.updateComfortViewEnabledUseCase.comfortViewModeRepository
                .comfortViewSettingsDataSource
        // Stores the string "1" or "0" under cv_enabled for the data source's user id rather than
        // the calling process's user; for example, unchecking the switch writes "0".
        Settings.System.putStringForUser(
            comfortViewSettingsDataSource.context.contentResolver,
            "cv_enabled",
            (if (isChecked) 1 else 0).toString(),
            comfortViewSettingsDataSource.userId
        )
    }
}
