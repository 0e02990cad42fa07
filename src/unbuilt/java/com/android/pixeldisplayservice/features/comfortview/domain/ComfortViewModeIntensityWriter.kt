/*
 * Saves an emitted mode's intensity for its display through the repository, whether or not the
 * mode is enabled.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

internal class ComfortViewModeIntensityWriter(private val impl: GetComfortViewStateImpl) {
    suspend fun apply(comfortViewMode: ComfortViewMode) {
        impl.displayRepository.setCurrentComfortViewIntensity(comfortViewMode.display,comfortViewMode.intensity)
    }
}
