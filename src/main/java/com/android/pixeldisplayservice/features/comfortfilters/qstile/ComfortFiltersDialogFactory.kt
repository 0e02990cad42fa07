/*
 * Holds the tile service and the Comfort View and Night Light use cases as lateinit fields that
 * the dialog's collectors and listeners all read through one shared instance. Every field must be
 * assigned before any of them runs, because reading an unset lateinit property throws
 * UninitializedPropertyAccessException.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.content.Intent
import android.util.Log

import com.android.pixeldisplayservice.R
import com.google.android.pixel.display.settingslib.comfortview.domain.GetAmbientAdaptationEnabledUseCase
import com.google.android.pixel.display.settingslib.comfortview.domain.GetComfortViewEnabledUseCase
import com.google.android.pixel.display.settingslib.comfortview.domain.UpdateComfortViewEnabledUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightCurrentStateUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightEventsUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.UpdateNightLightActivatedUseCase

import kotlinx.coroutines.flow.first

/** A factory and data holder for ComfortFiltersTileService. */
class ComfortFiltersDialogFactory {

    /**
     * The tile service, used by the listeners as the Context for resources and for starting
     * activities.
     */
    lateinit var context: ComfortFiltersTileService

    lateinit var getComfortViewEnabledUseCase: GetComfortViewEnabledUseCase
    lateinit var updateComfortViewEnabledUseCase: UpdateComfortViewEnabledUseCase

    lateinit var getAmbientAdaptationEnabledUseCase: GetAmbientAdaptationEnabledUseCase
    lateinit var getNightLightEventsUseCase: GetNightLightEventsUseCase
    lateinit var updateNightLightActivatedUseCase: UpdateNightLightActivatedUseCase

    lateinit var getNightLightCurrentStateUseCase: GetNightLightCurrentStateUseCase

    lateinit var dialogDismissingListener: ComfortFiltersTileService

    @JvmField var dialogThemeId = 0

    /** The Comfort View summary for the current ambient adaptation setting. */
    suspend fun getComfortViewSummary(): String {
        val textId =
            if (getAmbientAdaptationEnabledUseCase().first()) {
                R.string.comfort_filters_comfort_view_preference_adaptive_summary
            } else {
                R.string.comfort_filters_comfort_view_preference_manual_summary
            }
        return context.getString(textId)
    }

    /** Opens the Comfort Filters settings page in a new task; a failure is logged. */
    fun launchComfortFiltersSettings() {
        val intent = Intent("android.settings.COMFORT_FILTERS_SETTINGS")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ComfortFiltersDialogFactory", "Failed to open Settings: $e")
        }
    }
}
