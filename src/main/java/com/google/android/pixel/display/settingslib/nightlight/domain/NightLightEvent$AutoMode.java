/*
 * Event carrying a night light auto mode as a raw int, stored as given with no check that it is a
 * known mode. Equality and hashing depend on that int alone.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

public final class NightLightEvent$AutoMode extends NightLightEvent {
    public int autoMode;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightEvent$AutoMode)) {
            return false;
        }
        return this.autoMode == ((NightLightEvent$AutoMode) obj).autoMode;
    }

    public final int hashCode() {
        return Integer.hashCode(this.autoMode);
    }

    public final String toString() {
        return "AutoMode(autoMode=" + this.autoMode + ")";
    }
}
