package com.android.pixeldisplayservice.features.comfortview.data

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal
import com.google.hardware.pixel.display.IDisplay
import kotlinx.coroutines.flow.Flow

/**
 * Provides display data from data sources.
 */
interface DisplayRepository {
    /**
     * Gets all [IDisplay] hal data.
     */
    fun getAllDisplayHals(): List<IDisplay>

    /**
     * Gets all [ComfortViewHal] that are valid.
     */
    fun getAllComfortViewHals(): List<ComfortViewHal>

    /**
     * Gets the last set comfort view intensity.
     */
    fun getCurrentComfortViewIntensity(displayHal: IDisplay?): Int?

    /**
     * Sets the last set comfort view intensity.
     */
    fun setCurrentComfortViewIntensity(displayHal: IDisplay?, intensity: Int?)

    /**
     * Captures the changes to the displays and their states over time as a flow.
     */
    fun getDisplayChangesFlow(): Flow<DisplayInfoWithPreviousInfo>
}
