/*
 * Display events: the initial state, moves between on, off and always-on-display, dual-screen
 * activation, disabling the inactive display, and no change.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

public enum DisplayEvent {
    UNKNOWN,
    INIT_ON,
    INIT_OFF,
    INIT_AOD,
    OFF_TO_ON,
    OFF_TO_AOD,
    AOD_TO_OFF,
    ON_TO_OFF,
    AOD_TO_ON,
    ON_TO_AOD,
    DUAL_SCREEN_MODE_ACTIVATED,
    DISABLE_NON_ACTIVE_DISPLAY,
    NO_CHANGE;
}
