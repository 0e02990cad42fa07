/*
 * Immutable pairing of a display event with the HAL of the display it concerns, compared by HAL
 * equality and event identity.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal;

public final class DisplayUpdateEventData {
    public final ComfortViewHal currentComfortViewHal;
    public final DisplayEvent displayEvent;

    public DisplayUpdateEventData(ComfortViewHal currentComfortViewHal, DisplayEvent displayEvent) {
        this.displayEvent = displayEvent;
        this.currentComfortViewHal = currentComfortViewHal;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // currentComfortViewHal must be non-null, because its equals is called; that equals in
        // turn compares the HAL's display and sensor.
        return (other instanceof DisplayUpdateEventData)
                && this.currentComfortViewHal.equals(((DisplayUpdateEventData) other).currentComfortViewHal)
                && this.displayEvent == ((DisplayUpdateEventData) other).displayEvent;
    }

    @Override
    public final int hashCode() {

        // For HAL hash h and event hash e, the result is h*31 + e; a null HAL throws here.
        return (this.currentComfortViewHal.hashCode() * 31) + this.displayEvent.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayUpdateEventData(currentComfortViewHal=" + this.currentComfortViewHal + ", displayEvent=" + this.displayEvent + ")";
    }
}
