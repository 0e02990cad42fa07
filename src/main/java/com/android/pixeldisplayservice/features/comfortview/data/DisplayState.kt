package com.android.pixeldisplayservice.features.comfortview.data

/**
 * Represents the display state or a custom state chosen by us to simplify the ComfortView
 * logic.
 */
enum class DisplayState {
    ON,
    OFF,
    ALWAYS_ON_DISPLAY,
    /**
     * Not a platform state: both internal displays are ON.
     */
    DUAL_SCREEN,
}
