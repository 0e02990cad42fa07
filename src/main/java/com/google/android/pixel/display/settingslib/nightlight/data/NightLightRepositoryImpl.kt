/*
 * Turns Night Light callbacks into a cold Flow of NightLightSettingChange events. Each collection
 * of nightLightSettingsChanges builds its own NightDisplayListener from the provider's context and
 * handler. It attaches a callback that forwards each change as the matching event, and keeps it
 * attached until the collector cancels. Injection must finish before collection starts, because
 * the callbackFlow block reads nightDisplayListenerProvider at that moment.
 */
package com.google.android.pixel.display.settingslib.nightlight.data

import android.hardware.display.ColorDisplayManager
import android.hardware.display.NightDisplayListener

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService

import java.time.LocalTime
import javax.inject.Inject

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NightLightRepositoryImpl
@Inject
constructor() {
    @Inject lateinit var context: ComfortFiltersTileService

    @Inject lateinit var nightDisplayListenerProvider: NightDisplayListenerProvider

    @Inject lateinit var colorDisplayManager: ColorDisplayManager

    // trySend never suspends, so the listener callbacks never block on a slow collector; if the
    // channel buffer is full, that event is dropped rather than delivered.
    val nightLightSettingsChanges: Flow<NightLightSettingChange> = callbackFlow {
        // Each collector gets its own listener, so two concurrent collectors register two separate
        // callbacks.
        val nightDisplayListener =
            NightDisplayListener(
                nightDisplayListenerProvider.context,
                nightDisplayListenerProvider.handler
            )
        nightDisplayListener.setCallback(
            object : NightDisplayListener.Callback {
                override fun onActivated(isActivated: Boolean) {
                    trySend(
                        `NightLightSettingChange$Activated`().also { it.isActivated = isActivated }
                    )
                }

                override fun onAutoModeChanged(autoMode: Int) {
                    trySend(
                        `NightLightSettingChange$AutoModeChanged`().also { it.autoMode = autoMode }
                    )
                }

                override fun onColorTemperatureChanged(colorTemperature: Int) {
                    trySend(
                        `NightLightSettingChange$ColorTemperatureChanged`().also { it.colorTemperature = colorTemperature }
                    )
                }

                override fun onCustomEndTimeChanged(endTime: LocalTime) {
                    trySend(
                        `NightLightSettingChange$CustomEndTimeChanged`().also { it.endTime = endTime }
                    )
                }

                override fun onCustomStartTimeChanged(startTime: LocalTime) {
                    trySend(
                        `NightLightSettingChange$CustomStartTimeChanged`().also { it.startTime = startTime }
                    )
                }
            }
        )
        // Detach the callback once the collector stops listening.
        awaitClose { nightDisplayListener.setCallback(null) }
    }
}
