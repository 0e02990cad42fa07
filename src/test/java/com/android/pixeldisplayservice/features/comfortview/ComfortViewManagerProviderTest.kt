package com.android.pixeldisplayservice.features.comfortview

import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManager
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider
import com.google.hardware.pixel.display.IDisplay
import com.google.hardware.pixel.display.StandInDisplay
import java.io.PrintWriter
import java.io.StringWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Comfort View as PixelDisplayManager runs it: the provider's manager on its own coroutine scope. */
@RunWith(RobolectricTestRunner::class)
class ComfortViewManagerProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensorManager = shadowOf(context.getSystemService(SensorManager::class.java))
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT).also { sensorManager.addSensor(it) }
    private val hal = StandInDisplay()
    private lateinit var manager: ComfortViewManager

    @After
    fun tearDown() {
        manager.stop()
        // Without this reset, the next getInstance would return this provider with the shortened
        // durations still set.
        ComfortViewManagerProvider.comfortViewManagerProviderSingleton = null
    }

    @Test
    fun settingsAndLightSensorDriveTheHal() {
        val provider = ComfortViewManagerProvider.getInstance()
        // Set before createComfortViewManager, so the manager built from this provider steps and
        // debounces in 10 ms.
        provider.adaptiveModeTransitionLowToHighStepDurationMs = 10
        provider.adaptiveModeTransitionHighToLowStepDurationMs = 10
        provider.adaptiveModeDarkToLightDebounceDurationMs = 10
        manager = provider.createComfortViewManager(
            context, arrayOf("local:0"), arrayOf<IDisplay>(hal), arrayOf(sensor), USER)
        manager.start()
        // With both settings unset, the HAL is first told: off, intensity 0.
        awaitHal(false, 0)

        // Manual: ceil(0.5 x 10) = 5, reached in steps of one.
        put("cv_enabled", "1")
        awaitHal(true, 5)
        // cvIntensities records every call, so the list shows the climb from 0 to 5 going one step
        // at a time.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), hal.cvIntensities.toList())

        // Light sensor: the first reading (5 lux -> 10) jumps.
        put("cv_dynamic_enabled", "1")
        // Waits until the manager has registered its light listener. An event sent earlier would
        // reach no listener and be lost.
        await { sensorManager.listeners.isNotEmpty() }
        sendLux(5f)
        awaitHal(true, 10)
        // The 10 follows the 5 with no steps in between.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 10), hal.cvIntensities.toList())

        put("cv_enabled", "0")
        awaitHal(false, 0)
        val out = StringWriter()
        // Autoflush makes each println reach the StringWriter. The dump shows the manager still
        // running with the filter off.
        manager.dump(PrintWriter(out, true))
        assertEquals("CvManager:\n  Is Running: true\n  Cv Enabled: false\n  Cv Intensity: 0\n",
            out.toString())
    }

    private fun put(name: String, value: String) =
        Settings.System.putStringForUser(context.contentResolver, name, value, USER)

    private fun sendLux(lux: Float) = sensorManager.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(lux)).build())

    private fun awaitHal(enabled: Boolean, intensity: Int) =
        await { hal.cvEnabled == enabled && hal.cvIntensity == intensity }

    private fun await(condition: () -> Boolean) {
        // Polls every 5 ms for up to 5 seconds. The final assert checks again, so a timeout fails
        // the test.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(condition())
    }

    private companion object {
        /** Not the process's own user, so reading the settings for another user shows. */
        const val USER = 10
    }
}
