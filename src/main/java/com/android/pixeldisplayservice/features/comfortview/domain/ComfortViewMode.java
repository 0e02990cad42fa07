/*
 * Immutable request for a display's mode: enabled or not, plus an integer intensity. Equality and
 * hashing cover all three fields.
 */
package com.android.pixeldisplayservice.features.comfortview.domain;

import com.google.hardware.pixel.display.IDisplay;

public final class ComfortViewMode {
    public final IDisplay display;
    public final boolean enabled;
    public final int intensity;

    public ComfortViewMode(IDisplay display, boolean enabled, int intensity) {
        this.display = display;
        this.enabled = enabled;
        this.intensity = intensity;
    }

    @Override
    public final boolean equals(Object other) {

        return this == other || ((other instanceof ComfortViewMode) && this.display.equals(((ComfortViewMode) other).display) && this.enabled == ((ComfortViewMode) other).enabled && this.intensity == ((ComfortViewMode) other).intensity);
    }

    @Override
    public final int hashCode() {

        // For display hash h, enabled true (Boolean.hashCode gives 1231) and intensity 5, the
        // result is (h*31 + 1231)*31 + 5. Overflow wraps silently, as int arithmetic does.
        return ((((this.display.hashCode() * 31) + Boolean.hashCode(this.enabled)) * 31) + this.intensity);
    }

    @Override
    public final String toString() {
        return "ComfortViewMode(display=" + this.display + ", enabled=" + this.enabled + ", intensity=" + this.intensity + ")";
    }
}
