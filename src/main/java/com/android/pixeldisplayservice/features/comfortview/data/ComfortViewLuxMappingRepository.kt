package com.android.pixeldisplayservice.features.comfortview.data

/**
 * Maps ambient lux or a manual user preference to an intensity.
 */
interface ComfortViewLuxMappingRepository {
    /** Get intensity values for a given Lux value. */
    fun getIntensityFromLux(lux: Float): Int

    /** Get intensity value for a given manual preference from the user. */
    fun getIntensityFromManualPreference(preference: Float): Int
}
