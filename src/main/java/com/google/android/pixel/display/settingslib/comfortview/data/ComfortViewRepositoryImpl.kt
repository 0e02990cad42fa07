/*
 * Forwards each comfort view flow to the settings data source held in a settable property, which
 * is read anew on every access.
 */
package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow

class ComfortViewRepositoryImpl : ComfortViewRepository {

  /**
   * Must be assigned before any getter runs, or reading it throws.
   */
  lateinit var comfortViewSettingsDataSource: ComfortViewSettingsDataSourceImpl

  override val comfortViewEnabledSetting: Flow<Int>
    get() = comfortViewSettingsDataSource.comfortViewEnabledSettingFlow

  override val isAmbientAdaptationEnabled: Flow<Int>
    get() = comfortViewSettingsDataSource.ambientEnabledSettingFlow

  override val preferredIntensity: Flow<Float>
    get() = comfortViewSettingsDataSource.preferredIntensitySettingFlow
}
