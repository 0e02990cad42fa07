/*
 * Power states a display can be in: on, off, or always-on.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

public enum DisplayState {
    ON,
    OFF,
    ALWAYS_ON_DISPLAY;
}
