/*
 * Carries a changed automatic mode value as a setting change; two instances are equal exactly when
 * their autoMode ints match, and the hash is that int's hash.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

public final class NightLightSettingChange$AutoModeChanged extends NightLightSettingChange {
    public int autoMode;

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof NightLightSettingChange$AutoModeChanged)) {
                return false;
            }
            // This is a plain int comparison with no range check, so any value, including
            // unexpected ones, is compared as is.
            if (this.autoMode != ((NightLightSettingChange$AutoModeChanged) o).autoMode) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.autoMode);
    }

    @Override
    public final String toString() {
        return "AutoModeChanged(autoMode=" + this.autoMode + ")";
    }
}
