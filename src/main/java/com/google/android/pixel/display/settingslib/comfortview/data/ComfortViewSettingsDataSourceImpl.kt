/*
 * Turns three per-user system settings into flows: each watches the setting's URI for the given
 * user, re-reads the value whenever that change flow emits, skips values equal to the last one,
 * and conflates so a slow collector only sees the latest.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import android.content.Context
import android.net.Uri
import android.provider.Settings

import com.google.android.pixel.display.settingslib.comfortview.contentUriChangesFlow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

private const val COMFORT_VIEW_ENABLED_SETTING = "cv_enabled"
private const val COMFORT_VIEW_DYNAMIC_ENABLED_SETTING = "cv_dynamic_enabled"
private const val COMFORT_VIEW_PREFERRED_INTENSITY_SETTING = "cv_preferred_intensity"
private const val DEFAULT_SETTING_OFF = 0
private const val DEFAULT_PREFERRED_INTENSITY = 0.5f

/** Datasource for fetching comfort view settings for comfort view. */
class ComfortViewSettingsDataSourceImpl(val context: Context, val userId: Int) :
  ComfortViewSettingsDataSource {

  override val comfortViewEnabledSettingFlow: Flow<Int>
    get() = getSystemSettingIntFlow(COMFORT_VIEW_ENABLED_SETTING, DEFAULT_SETTING_OFF)

  override val ambientEnabledSettingFlow: Flow<Int>
    get() = getSystemSettingIntFlow(COMFORT_VIEW_DYNAMIC_ENABLED_SETTING, DEFAULT_SETTING_OFF)

  override val preferredIntensitySettingFlow: Flow<Float>
    get() =
      getSystemSettingFloatFlow(
        COMFORT_VIEW_PREFERRED_INTENSITY_SETTING,
        DEFAULT_PREFERRED_INTENSITY,
      )

  /**
   * Each getter call builds a fresh flow, and an unset integer setting reads as defaultValue, so
   * both flags report 0 until they are set.
   */
  private fun getSystemSettingIntFlow(name: String, defaultValue: Int): Flow<Int> {
    return context
      .contentUriChangesFlow(getSystemSettingUri(name), userId)
      .map { Settings.System.getIntForUser(context.contentResolver, name, defaultValue, userId) }
      .distinctUntilChanged()
      .conflate()
  }

  private fun getSystemSettingFloatFlow(name: String, defaultValue: Float): Flow<Float> {
    return context
      .contentUriChangesFlow(getSystemSettingUri(name), userId)
      .map {
        // The string is parsed here so that an unset value (null) or text that is not a number
        // falls back to 0.5; for example "0.8" yields 0.8f and "abc" yields 0.5f.
        Settings.System.getStringForUser(context.contentResolver, name, userId)?.toFloatOrNull() ?: defaultValue
      }
      .distinctUntilChanged()
      .conflate()
  }

  /**
   * The URI names only the setting; the user is chosen by the userId passed with it.
   */
  private fun getSystemSettingUri(name: String): Uri {
    return Settings.System.getUriFor(name)
  }
}
