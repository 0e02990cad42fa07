/*
 * Stores a mode's intensity as its display's current intensity, which later transitions read as
 * their starting level.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

suspend fun setComfortViewIntensity(
    impl: GetComfortViewStateImpl,
    mode: ComfortViewMode
) {
    impl.displayRepository.setCurrentComfortViewIntensity(mode.display, mode.intensity)
}
