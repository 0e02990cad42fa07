/*
 * Carries a changed color temperature as a setting change, with equality, hash and text all based
 * on the single colorTemperature int.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

public final class NightLightSettingChange$ColorTemperatureChanged extends NightLightSettingChange {
    public int colorTemperature;

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof NightLightSettingChange$ColorTemperatureChanged)) {
                return false;
            }
            if (this.colorTemperature != ((NightLightSettingChange$ColorTemperatureChanged) o).colorTemperature) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so a colorTemperature of 4000 hashes to 4000,
        // and equal instances always get equal hashes.
        return Integer.hashCode(this.colorTemperature);
    }

    @Override
    public final String toString() {
        return "ColorTemperatureChanged(colorTemperature=" + this.colorTemperature + ")";
    }
}
