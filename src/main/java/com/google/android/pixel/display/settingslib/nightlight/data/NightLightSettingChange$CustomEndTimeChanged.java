/*
 * Carries a changed custom end time as a setting change, compared and hashed by its LocalTime
 * value.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

import java.time.LocalTime;

public final class NightLightSettingChange$CustomEndTimeChanged extends NightLightSettingChange {
    public LocalTime endTime;

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof NightLightSettingChange$CustomEndTimeChanged)) {
                return false;
            }
            // endTime must be non-null before equals or hashCode runs, since both call methods on
            // it directly; LocalTime equality compares hour, minute, second and nano.
            if (!this.endTime.equals(((NightLightSettingChange$CustomEndTimeChanged) o).endTime)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.endTime.hashCode();
    }

    @Override
    public final String toString() {
        return "CustomEndTimeChanged(endTime=" + this.endTime + ")";
    }
}
