/*
 * Immutable pair of an ambient light level in lux and an integer intensity, compared, hashed and
 * printed by both fields.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

public final class ComfortViewLuxIntensityEntry {
    public final float lux;
    public final int intensity;

    public ComfortViewLuxIntensityEntry(float lux, int intensity) {
        this.lux = lux;
        this.intensity = intensity;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        // Float.compare is used rather than == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which matches how Float.hashCode treats those values.
        return this == o || ((o instanceof ComfortViewLuxIntensityEntry) && Float.compare(this.lux, ((ComfortViewLuxIntensityEntry) o).lux) == 0 && this.intensity == ((ComfortViewLuxIntensityEntry) o).intensity);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Integer.hashCode(this.intensity) + (Float.hashCode(this.lux) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ComfortViewLuxIntensityEntry(lux=" + this.lux + ", intensity=" + this.intensity + ")";
    }
}
