/*
 * Common parent type for the Night Light setting changes that NightLightRepositoryImpl emits; it
 * declares no members of its own.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

public abstract class NightLightSettingChange {
}
