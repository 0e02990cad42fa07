package com.android.pixeldisplayservice.features.comfortview.domain

import android.hardware.Sensor
import com.google.hardware.pixel.display.IDisplay

/**
 * Holds the connection to the Comfort View HAL and its sensor.
 *
 * @property display The binder interface to display HAL.
 * @property sensor The sensor used by ComfortView.
 */
data class ComfortViewHal(
    val display: IDisplay,
    val sensor: Sensor,
)
