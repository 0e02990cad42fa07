/*
 * Event carrying a custom schedule start time. Equality and hashing delegate to the LocalTime, so
 * startTime must be set before either is called, or a NullPointerException follows.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import java.time.LocalTime;

public final class NightLightEvent$CustomStartTime extends NightLightEvent {
    public LocalTime startTime;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightEvent$CustomStartTime)) {
            return false;
        }
        return this.startTime.equals(((NightLightEvent$CustomStartTime) obj).startTime);
    }

    public final int hashCode() {
        return this.startTime.hashCode();
    }

    public final String toString() {
        return "CustomStartTime(startTime=" + this.startTime + ")";
    }
}
