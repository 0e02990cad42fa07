/*
 * Holds the tile service and the Comfort View and Night Light use cases as lateinit fields that
 * the dialog's collectors and listeners all read through one shared instance. Every field must be
 * assigned before any of them runs, because reading an unset lateinit property throws
 * UninitializedPropertyAccessException.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.pixel.display.settingslib.comfortview.domain.GetAmbientAdaptationEnabledUseCase
import com.google.android.pixel.display.settingslib.comfortview.domain.GetComfortViewEnabledUseCase
import com.google.android.pixel.display.settingslib.comfortview.domain.UpdateComfortViewEnabledUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightCurrentStateUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightEventsUseCase
import com.google.android.pixel.display.settingslib.nightlight.domain.UpdateNightLightActivatedUseCase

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
}
