/*
 * Event carrying a custom schedule end time. Equality and hashing delegate to the LocalTime, so
 * endTime must be set before either is called, or a NullPointerException follows.
 */
package com.google.android.pixel.display.settingslib.nightlight.domain;

import java.time.LocalTime;

public final class NightLightEvent$CustomEndTime extends NightLightEvent {
    public LocalTime endTime;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NightLightEvent$CustomEndTime)) {
            return false;
        }
        return this.endTime.equals(((NightLightEvent$CustomEndTime) obj).endTime);
    }

    public final int hashCode() {
        return this.endTime.hashCode();
    }

    public final String toString() {
        return "CustomEndTime(endTime=" + this.endTime + ")";
    }
}
