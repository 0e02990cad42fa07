package com.android.pixeldisplayservice.features.comfortview.data

import android.hardware.Sensor
import kotlinx.coroutines.flow.Flow

/**
 * Interface that provides a flow that will keep emitting values from the ambient light sensor in
 * Lux, from any of the supported sensors in the device.
 */
interface AmbientLightRepository {
    /**
     * Emits lux readings from the given sensor for as long as the flow is collected.
     */
    fun getAmbientLightLuxFlow(sensor: Sensor): Flow<Float>
}
