/*
 * Holds a night light repository reference and declares no operations of its own.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import com.google.android.pixel.display.settingslib.nightlight.data.NightLightRepositoryImpl;

public final class UpdateNightLightActivatedUseCase {
    public NightLightRepositoryImpl repository;
}
