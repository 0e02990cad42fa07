/*
 * Stores a mode's intensity as its display's current intensity, which later transitions read as
 * their starting level.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

suspend fun setComfortViewIntensity(
    comfortViewSettingsInterface: GetComfortViewStateImpl,
    mode: ComfortViewMode
) {
    comfortViewSettingsInterface.displayRepository.setCurrentComfortViewIntensity(mode.display, mode.intensity)
}
