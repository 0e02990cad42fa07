/*
 * Carries a changed custom start time as a setting change; equality and hash follow LocalTime's
 * value semantics for startTime.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

import java.time.LocalTime;

public final class NightLightSettingChange$CustomStartTimeChanged extends NightLightSettingChange {
    public LocalTime startTime;

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof NightLightSettingChange$CustomStartTimeChanged)) {
                return false;
            }
            // startTime must be set on this instance, or this call throws NullPointerException; a
            // null startTime on the other side just makes LocalTime.equals return false.
            if (!this.startTime.equals(((NightLightSettingChange$CustomStartTimeChanged) o).startTime)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.startTime.hashCode();
    }

    @Override
    public final String toString() {
        return "CustomStartTimeChanged(startTime=" + this.startTime + ")";
    }
}
