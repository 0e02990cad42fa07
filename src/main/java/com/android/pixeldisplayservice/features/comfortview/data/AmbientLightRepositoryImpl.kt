/*
 * Turns a light sensor's callbacks into a cold Flow of lux readings. Collecting the flow registers
 * a SensorEventListener, and each light event's first value is pushed into the flow. Stopping
 * collection unregisters the listener. Equal consecutive readings are dropped, and a slow
 * collector sees only the newest one.
 */
package com.android.pixeldisplayservice.features.comfortview.data

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * [AmbientLightRepository] implementation that emits the lux values reported by the given light
 * [Sensor].
 */
class AmbientLightRepositoryImpl(
    private val sensorManager: SensorManager,
    private val transitionStepDurationMs: Long
) : AmbientLightRepository {
    override fun getAmbientLightLuxFlow(sensor: Sensor): Flow<Float> {
        return callbackFlow {
                debugLog("Registering light sensor listener.")
                val listener =
                    object : SensorEventListener {
                        override fun onSensorChanged(event: SensorEvent?) {
                            // Skips null events and events from sensors other than TYPE_LIGHT, so
                            // only light readings reach the flow.
                            if (event == null || event.sensor?.type != Sensor.TYPE_LIGHT) return
                            val luxValue = event.values[0]
                            debugLog("Ambient Light Sensor: New lux value: $luxValue")
                            // trySend never suspends inside the sensor callback, and its result is
                            // ignored.
                            trySend(luxValue)
                        }

                        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                            debugLog("Ambient Light Sensor: Accuracy changed: $accuracy")
                        }
                    }

                // Registration happens on each new collection, so every collector gets its own
                // listener.
                sensorManager.registerListener(
                    listener,
                    sensor,
                    SensorManager
                        .SENSOR_DELAY_NORMAL
                )
                // Keeps the producer open until collection ends, then releases the sensor.
                awaitClose {
                    debugLog("Unregistering light sensor listener.")
                    sensorManager.unregisterListener(listener)
                }
            }
            .distinctUntilChanged()
            .conflate()
    }

    private companion object {
        fun debugLog(s: String) {}
    }
}
