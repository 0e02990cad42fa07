/*
 * Pairs one lux reading with the intensity value assigned to it.
 */
package com.android.pixeldisplayservice.features.comfortview.data

data class ComfortViewLuxIntensityEntry(val lux: Float, val intensity: Int) {}
