package com.google.android.pixel.display.settingslib.comfortview.data

import kotlinx.coroutines.flow.Flow

/**
 * Read-only view of comfort view settings; each value arrives as a flow that reports later
 * changes.
 */
interface ComfortViewRepository {

  /** Returns a flow that emits the user's comfort view enabled setting. */
  val comfortViewEnabledSetting: Flow<Int>

  /**
   * Returns a flow that emits the status for whether the comfort view ambient adaptation is enabled
   * for the user.
   */
  val isAmbientAdaptationEnabled: Flow<Int>

  /** Returns the user's preferred comfort view intensity */
  val preferredIntensity: Flow<Float>
}
