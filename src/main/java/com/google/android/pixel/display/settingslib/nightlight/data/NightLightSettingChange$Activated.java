/*
 * Carries a changed on/off flag as a setting change; equality, hashing and the text form all
 * derive from isActivated alone.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

public final class NightLightSettingChange$Activated extends NightLightSettingChange {
    public boolean isActivated;

    @Override
    public final boolean equals(Object o) {
        // The same-reference case skips the field check; because the class is final, the
        // instanceof test amounts to an exact type match.
        if (this != o) {
            if (!(o instanceof NightLightSettingChange$Activated)) {
                return false;
            }
            if (this.isActivated != ((NightLightSettingChange$Activated) o).isActivated) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isActivated);
    }

    @Override
    public final String toString() {
        return "Activated(isActivated=" + this.isActivated + ")";
    }
}
