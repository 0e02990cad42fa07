/*
 * Value holder for one reading of the night light settings, with field-by-field equality, hashing
 * and a readable string form so that states can be compared or logged.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import java.time.LocalTime;

public final class NightLightCurrentState {
    public int autoMode;
    public float colorTemperatureIntensity;
    public LocalTime customEndTime;
    public LocalTime customStartTime;
    public boolean isActivated;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightCurrentState)) {
            return false;
        }
        NightLightCurrentState nightLightCurrentState = (NightLightCurrentState) obj;
        // Both custom times must be non-null, since equals is called on them directly.
        // Float.compare treats NaN as equal to NaN and tells 0.0 apart from −0.0, unlike ==.
        return this.isActivated == nightLightCurrentState.isActivated && this.autoMode == nightLightCurrentState.autoMode && this.customStartTime.equals(nightLightCurrentState.customStartTime) && this.customEndTime.equals(nightLightCurrentState.customEndTime) && Float.compare(this.colorTemperatureIntensity, nightLightCurrentState.colorTemperatureIntensity) == 0;
    }

    public final int hashCode() {
        // Built from the same five fields that equals compares, so equal states give equal hashes.
        return Float.hashCode(this.colorTemperatureIntensity) + ((this.customEndTime.hashCode() + ((this.customStartTime.hashCode() + ((Integer.hashCode(this.autoMode) + (Boolean.hashCode(this.isActivated) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "NightLightCurrentState(isActivated=" + this.isActivated + ", autoMode=" + this.autoMode + ", customStartTime=" + this.customStartTime + ", customEndTime=" + this.customEndTime + ", colorTemperatureIntensity=" + this.colorTemperatureIntensity + ")";
    }
}
