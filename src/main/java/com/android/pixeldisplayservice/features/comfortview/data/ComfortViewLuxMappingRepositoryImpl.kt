package com.android.pixeldisplayservice.features.comfortview.data

import kotlin.Float.Companion.POSITIVE_INFINITY
import kotlin.math.ceil
import kotlin.ranges.coerceIn

/**
 * Class that provides the intensity calculations.
 */
class ComfortViewLuxMappingRepositoryImpl(
    luxIntensityEntryList: List<ComfortViewLuxIntensityEntry>,
    private val comfortViewMaxIntensity: Int,
) : ComfortViewLuxMappingRepository {
    companion object {
        private fun debugLog(message: String) {
        }

        private fun errorLog(message: String, e: Exception? = null) {
        }
    }

    /**
     * The mapping is validated once at construction; an empty list here means the input failed a
     * rule, and every lux lookup then yields intensity 0.
     */
    private val comfortViewLuxMapping: List<ComfortViewLuxIntensityEntry> =
        getValidatedLuxMapping(luxIntensityEntryList, comfortViewMaxIntensity)

    /**
     * Validation rules and checks on the entries.
     *
     * 1. The mapping is sorted by lux in ascending order.
     * 2. The first lux mapping entry must be positive.
     * 3. The last lux mapping entry must be [POSITIVE_INFINITY].
     * 4. The lux values of the entries must be unique.
     * 5. The mapping size must be equal to the max intensity plus 1.
     * 6. The intensity values of the entries must equal the maxIntensity minus the index of the entry in the list.
     */
    private fun getValidatedLuxMapping(
        mapping: List<ComfortViewLuxIntensityEntry>,
        maxIntensity: Int,
    ): List<ComfortViewLuxIntensityEntry> {
        // Sorting first lets the later checks rely on position: first is lowest lux, last is
        // highest, and duplicates sit next to each other.
        val mappingByLux = mapping.sortedBy { it.lux }

        if (mappingByLux.isEmpty()) {
            errorLog("mapping is empty")
            return emptyList()
        }

        // The size check runs before the sign check, so a max intensity of -1 with an empty list
        // is already caught as empty above.
        if (maxIntensity + 1 != mappingByLux.size) {
            errorLog("mapping size is not equal to max intensity + 1")
            return emptyList()
        }

        if (maxIntensity <= 0) {
            errorLog("max intensity is not positive")
            return emptyList()
        }

        if (mappingByLux.first().lux <= 0) {
            errorLog("First lux mapping entry must be positive")
            return emptyList()
        }

        if (mappingByLux.last().lux != POSITIVE_INFINITY) {
            errorLog("Last lux mapping entry must be POSITIVE_INFINITY")
            return emptyList()
        }

        // This will always be the intensity of the first element since the entire array is descending.
        var expectedIntensityValue: Int = maxIntensity

        // Intensities must step down by one per entry, e.g. max 3 needs intensities 3, 2, 1, 0 in
        // ascending lux order.
        mappingByLux.forEachIndexed { index: Int, entry ->
            if (entry.intensity != expectedIntensityValue) {
                errorLog("mapping intensity " + entry.intensity + " is not equal to expected intensity " + maxIntensity + " - i")
                return emptyList()
            }

            // After sorting, equal lux values are adjacent, so comparing with the previous entry
            // finds every duplicate.
            if (index > 0 && mappingByLux[index - 1].lux == entry.lux) {
                errorLog("mapping has duplicate lux values: ${mappingByLux[index - 1].lux}")
                return emptyList()
            }

            expectedIntensityValue--
        }

        // Repeats the earlier last-entry check; the loop does not change the list, so this never
        // fails once the first check has passed.
        if (mappingByLux.last().lux != POSITIVE_INFINITY) {
            errorLog("Last lux mapping entry is not POSITIVE_INFINITY")
            return emptyList()
        }

        return mappingByLux
    }

    /**
     * Calculates the target intensity to provide to the hardware from a light sensor input (lux).
     */
    override fun getIntensityFromLux(lux: Float): Int {
        val hasValidMapping = comfortViewLuxMapping.isNotEmpty()
        // Negative lux is treated as invalid input and maps to intensity 0, the same as having no
        // valid mapping.
        val isInvalidLux = lux < 0

        if (!hasValidMapping || isInvalidLux) {
            return 0;
        }

        // Each entry's lux is an exclusive upper bound: the first entry whose lux is above the
        // reading gives the intensity. With entries at 10 and infinity, a reading of 10 falls to
        // the second entry.
        for (i in comfortViewLuxMapping.indices) {
            if (comfortViewLuxMapping[i].lux > lux) {
                debugLog("Calculated intensity: ${comfortViewLuxMapping[i].intensity} from lux: $lux");

                return comfortViewLuxMapping[i].intensity;
            }
        }

        // Reached only for readings not below the infinite last entry, such as infinity itself or
        // NaN, since NaN compares false.
        debugLog("Calculated intensity from lux: $lux, resultIntensity: 0");

        return 0;
    }

    /**
     * Calculates the target intensity to provide to the hardware from the preference.
     *
     * 1. preferenceValue is a float between 0 and 1.
     * 2. `preferenceValue` * `maxLuxIntensity` will have a min of 0 and a max of `maxLuxIntensity`.
     *     - Where `maxLuxIntensity` is `comfortViewMaxIntensity` (inclusive).
     * 3. Because there are `maxLuxIntensity` different steps, but the values to convert is between 0 and 1:
     *     - We need to take ceiling of the result so that it is rounded up properly to the nearest integer.
     *     - The output should be a value between 0 and max intensity (including both ends).
     */
    override fun getIntensityFromManualPreference(preferenceValue: Float): Int {
        // Out-of-range input is clamped, so -0.5 maps to 0 and 2 maps to the max intensity.
        val validPreferenceValue = preferenceValue.coerceIn(0f, 1f);

        if (validPreferenceValue == 0f) {
            debugLog("Manual preference $preferenceValue maps to intensity 0");

            return 0;
        }

        if (validPreferenceValue == 1f) {
            debugLog("Manual preference $preferenceValue maps to intensity $comfortViewMaxIntensity");

            return comfortViewMaxIntensity;
        }
        // With max 10, 0.01 gives ceil(0.1) = 1, so any nonzero preference yields at least
        // intensity 1.
        val targetIntensity =
            ceil(validPreferenceValue * comfortViewMaxIntensity).toInt().coerceIn(1, comfortViewMaxIntensity);

        debugLog("Manual preference $preferenceValue maps to intensity $targetIntensity");

        return targetIntensity;
    }
}
