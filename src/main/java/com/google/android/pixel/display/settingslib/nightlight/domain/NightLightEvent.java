/*
 * Common parent type for night light setting change events; it declares no members of its own.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

public abstract class NightLightEvent {
}
