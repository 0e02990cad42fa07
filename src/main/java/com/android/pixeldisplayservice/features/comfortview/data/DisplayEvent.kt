package com.android.pixeldisplayservice.features.comfortview.data

/**
 * Contains the display transitions.
 */
enum class DisplayEvent {
    /**
     * Used when no other transition rule matches.
     */
    UNKNOWN,

    /** Supports first transition where previous is null. */
    INIT_ON,
    OFF_TO_ON,
    OFF_TO_AOD,
    AOD_TO_OFF,
    ON_TO_OFF,
    AOD_TO_ON,
    ON_TO_AOD,
    /**
     * Produced for a switch to dual screen from any known previous state.
     */
    ON_TO_DUAL,
    DUAL_TO_ON,

    /** Display state and comfort view hal are the same as in the previous info. */
    NO_CHANGE
}
