/*
 * Holds a night light repository reference and sets Night Light's activated state through its
 * ColorDisplayManager.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import com.google.android.pixel.display.settingslib.nightlight.data.NightLightRepositoryImpl;

public final class UpdateNightLightActivatedUseCase {
    public NightLightRepositoryImpl repository;

    public final void invoke(boolean activated) {
        this.repository.colorDisplayManager.setNightDisplayActivated(activated);
    }
}
