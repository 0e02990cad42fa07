/*
 * Event carrying a new night light on or off value. Two events are equal when they carry the same
 * flag, and the hash is that flag's Boolean hash.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

public final class NightLightEvent$Activated extends NightLightEvent {
    public boolean isActivated;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightEvent$Activated)) {
            return false;
        }
        return this.isActivated == ((NightLightEvent$Activated) obj).isActivated;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.isActivated);
    }

    public final String toString() {
        return "Activated(isActivated=" + this.isActivated + ")";
    }
}
