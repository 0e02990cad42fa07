/*
 * Holds a publicly assignable list of lux-to-intensity entries, with no checks or ordering.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import java.util.List;

public final class ComfortViewLuxMappingRepositoryImpl {
    public List<ComfortViewLuxIntensityEntry> comfortViewLuxMapping;
}
