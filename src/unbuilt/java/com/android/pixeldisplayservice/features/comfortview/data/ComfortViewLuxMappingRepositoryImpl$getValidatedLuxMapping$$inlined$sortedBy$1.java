/*
 * Comparator that orders lux-to-intensity entries in ascending lux, for sorting a lux mapping;
 * intensity plays no part, so entries with equal lux compare as 0.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt__ComparisonsKt;

public final class ComfortViewLuxMappingRepositoryImpl$getValidatedLuxMapping$$inlined$sortedBy$1 implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Boxing each lux lets compareValues fall through to Float.compareTo, so NaN sorts after
        // every number and -0.0 before 0.0.
        return ComparisonsKt__ComparisonsKt.compareValues(Float.valueOf(((ComfortViewLuxIntensityEntry) obj).lux), Float.valueOf(((ComfortViewLuxIntensityEntry) obj2).lux));
    }
}
