/*
 * Takes one snapshot of the night light settings from the repository's ColorDisplayManager and
 * packs it into a NightLightCurrentState. Activation, auto mode and the two custom times are
 * copied as read. The raw color temperature is turned into a 0 to 1 intensity using the device's
 * minimum and maximum temperatures. Each call queries the manager afresh, so the result reflects
 * the settings at call time only.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import android.hardware.display.ColorDisplayManager;

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService;
import com.google.android.pixel.display.settingslib.nightlight.data.NightLightRepositoryImpl;

import java.lang.invoke.VarHandle;
import java.time.LocalTime;

import kotlin.ranges.RangesKt;

public final class GetNightLightCurrentStateUseCase {
    /**
     * Must be assigned before invoke is called, because invoke reads both its colorDisplayManager
     * and its context.
     */
    public NightLightRepositoryImpl repository;

    public final NightLightCurrentState invoke() {
        NightLightRepositoryImpl nightLightRepositoryImpl = this.repository;
        int colorTemperature = nightLightRepositoryImpl.colorDisplayManager.getNightDisplayColorTemperature();
        boolean isNightDisplayActivated = nightLightRepositoryImpl.colorDisplayManager.isNightDisplayActivated();
        int nightDisplayAutoMode = nightLightRepositoryImpl.colorDisplayManager.getNightDisplayAutoMode();
        LocalTime nightDisplayCustomStartTime = nightLightRepositoryImpl.colorDisplayManager.getNightDisplayCustomStartTime();
        LocalTime nightDisplayCustomEndTime = nightLightRepositoryImpl.colorDisplayManager.getNightDisplayCustomEndTime();
        ComfortFiltersTileService comfortFiltersTileService = nightLightRepositoryImpl.context;
        // The bounds are looked up through the repository's context, not through the manager
        // instance used above.
        int minimumColorTemperature = ColorDisplayManager.getMinimumColorTemperature(comfortFiltersTileService);
        int maximumColorTemperature = ColorDisplayManager.getMaximumColorTemperature(comfortFiltersTileService);
        // Intensity grows as the temperature approaches the minimum; 0.5 when the range is empty.
        float colorTemperatureIntensity = 0.5f;
        if (maximumColorTemperature - minimumColorTemperature > 0) {
            // Example: with minimum 2000, maximum 6000 and a current value of 3000, (6000 − 3000)
            // / 4000 gives 0.75. A value of 7000 gives −0.25, which coerceIn clamps to 0.
            colorTemperatureIntensity = RangesKt.coerceIn(((maximumColorTemperature - colorTemperature) / (float) (maximumColorTemperature - minimumColorTemperature)) * 1.0f, 0.0f, 1.0f);
        }
        NightLightCurrentState nightLightCurrentState = new NightLightCurrentState();
        nightLightCurrentState.isActivated = isNightDisplayActivated;
        nightLightCurrentState.autoMode = nightDisplayAutoMode;
        nightLightCurrentState.customStartTime = nightDisplayCustomStartTime;
        nightLightCurrentState.customEndTime = nightDisplayCustomEndTime;
        nightLightCurrentState.colorTemperatureIntensity = colorTemperatureIntensity;
        // Make the field writes visible before the state is published.
        VarHandle.storeStoreFence();
        return nightLightCurrentState;
    }
}
