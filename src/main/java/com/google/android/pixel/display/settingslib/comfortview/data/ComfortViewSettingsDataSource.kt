/*
 * Declares the three settings streams a comfort view data source supplies: two integer flags and a
 * float intensity.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow

/** Datasource for fetching comfort view values. */
interface ComfortViewSettingsDataSource {
  val comfortViewEnabledSettingFlow: Flow<Int>
  val ambientEnabledSettingFlow: Flow<Int>

  val preferredIntensitySettingFlow: Flow<Float>
}
