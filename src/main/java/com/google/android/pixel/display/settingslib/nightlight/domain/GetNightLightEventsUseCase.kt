/*
 * Maps the repository's stream of night light setting changes to NightLightEvent values, one per
 * change, copying each value across except color temperature, which becomes an intensity. The
 * scaling fields are read as each change arrives, so they should be set before collection.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain

import com.google.android.pixel.display.settingslib.nightlight.data.NightLightRepositoryImpl
import com.google.android.pixel.display.settingslib.nightlight.data.`NightLightSettingChange$Activated`
import com.google.android.pixel.display.settingslib.nightlight.data.`NightLightSettingChange$AutoModeChanged`
import com.google.android.pixel.display.settingslib.nightlight.data.`NightLightSettingChange$ColorTemperatureChanged`
import com.google.android.pixel.display.settingslib.nightlight.data.`NightLightSettingChange$CustomEndTimeChanged`
import com.google.android.pixel.display.settingslib.nightlight.data.`NightLightSettingChange$CustomStartTimeChanged`
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Use case for getting the stream of night light settings. */
class GetNightLightEventsUseCase {
  /**
   * Must be assigned before invoke, which reads it at once; otherwise the lateinit access throws.
   */
  lateinit var repository: NightLightRepositoryImpl

  @JvmField var defaultIntensity = 0f
  @JvmField var maxIntensity = 0f
  @JvmField var maxColorTemperature = 0
  @JvmField var range = 0f

  operator fun invoke(): Flow<NightLightEvent> {
    return repository.nightLightSettingsChanges.map {
      when (it) {
        is `NightLightSettingChange$AutoModeChanged` -> {
          `NightLightEvent$AutoMode`().apply {
            autoMode = it.autoMode
          }
        }
        is `NightLightSettingChange$CustomStartTimeChanged` -> {
          `NightLightEvent$CustomStartTime`().apply {
            startTime = it.startTime
          }
        }
        is `NightLightSettingChange$CustomEndTimeChanged` -> {
          `NightLightEvent$CustomEndTime`().apply {
            endTime = it.endTime
          }
        }
        is `NightLightSettingChange$ColorTemperatureChanged` -> {
          val colorTemperature = it.colorTemperature
          // A zero or negative range, including the default of 0, falls back to defaultIntensity.
          // Example: maxColorTemperature 4000, range 2000, maxIntensity 1 and colorTemperature
          // 3000 give 1000/2000 = 0.5; temperatures above the maximum clamp to 0.
          val intensity = if (range <= 0) {
            defaultIntensity
          } else {
            val intensityProportion: Float =
              ((maxColorTemperature - colorTemperature) / range)
            (intensityProportion * maxIntensity).coerceIn(0f, maxIntensity)
          }
          `NightLightEvent$ColorTemperatureIntensity`().apply {
            colorTemperatureIntensity = intensity
          }
        }
        is `NightLightSettingChange$Activated` -> {
          `NightLightEvent$Activated`().apply {
            isActivated = it.isActivated
          }
        }
        else -> throw NoWhenBranchMatchedException()
      }
    }
  }
}
