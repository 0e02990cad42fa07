package com.android.pixeldisplayservice.features.comfortview.domain

/**
 * Sets the comfort view intensity on the specified display via
 * [DisplayRepository.setCurrentComfortViewIntensity].
 *
 * @param mode The [ComfortViewMode] containing the target display and
 *   intensity.
 */
internal fun GetComfortViewStateImpl.applyComfortViewMode(mode: ComfortViewMode) {
    // This writes only the display named by the mode, so a dual display needs one mode per
    // display.
    displayRepository.setCurrentComfortViewIntensity(mode.display, mode.intensity)
}
