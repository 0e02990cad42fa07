/*
 * Event carrying a color temperature intensity as a float. Equality uses Float.compare, so two NaN
 * values count as equal while 0.0 and −0.0 do not. hashCode uses Float.hashCode, which agrees with
 * that rule.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

public final class NightLightEvent$ColorTemperatureIntensity extends NightLightEvent {
    public float colorTemperatureIntensity;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightEvent$ColorTemperatureIntensity)) {
            return false;
        }
        return Float.compare(this.colorTemperatureIntensity, ((NightLightEvent$ColorTemperatureIntensity) obj).colorTemperatureIntensity) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.colorTemperatureIntensity);
    }

    public final String toString() {
        return "ColorTemperatureIntensity(colorTemperatureIntensity=" + this.colorTemperatureIntensity + ")";
    }
}
