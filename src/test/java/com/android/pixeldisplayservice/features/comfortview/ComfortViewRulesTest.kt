/*
 * Tests the Comfort View rules. It checks the lux-to-intensity table and how malformed tables are
 * refused, the debounce and step timing in each direction, both displays of a foldable following
 * one sensor, and the logging of HAL failures. The manager's scope is set to Dispatchers.Main, so
 * its delays run on Robolectric's paused main looper, and idle(ms) moves time by exact amounts.
 * start sets the scope before it creates any managers. tearDown stops every manager kept in
 * managers and clears the provider singleton.
 */
package com.android.pixeldisplayservice.features.comfortview

import android.content.res.Resources
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import com.android.internal.R.array as FoldArrays
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxIntensityEntry
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxMappingRepositoryImpl
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManager
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewScope
import com.google.hardware.pixel.display.IDisplay
import com.google.hardware.pixel.display.StandInDisplay
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowResources
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Lux mapping, debounce and step rules; the manager's scope runs on the main looper's clock. */
@RunWith(RobolectricTestRunner::class)
class ComfortViewRulesTest {
    companion object {
        /**
         * Framework resource ids for the device-state lists. FoldableStates answers each of them
         * with one state, so the code under test reads non-empty lists, as it would on a foldable.
         */
        private val FOLD_STATE_ARRAYS = setOf(FoldArrays.config_foldedDeviceStates,
            FoldArrays.config_halfFoldedDeviceStates, FoldArrays.config_openDeviceStates,
            FoldArrays.config_concurrentDisplayDeviceStates)
    }

    private val context = RuntimeEnvironment.getApplication()
    private val sensorManager = shadowOf(context.getSystemService(SensorManager::class.java))
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT).also { sensorManager.addSensor(it) }
    /**
     * Every manager created is kept here so that tearDown can stop it.
     */
    private val managers = mutableListOf<ComfortViewManager>()

    @After
    fun tearDown() {
        managers.forEach { it.stop() }
        ComfortViewManagerProvider.comfortViewManagerProviderSingleton = null
    }

    @Test
    fun luxMappingEdgesAndBadMappings() {
        // The bounds are 10, 20, …, 100 lux, mapping to intensities 10 down to 1, then infinity
        // maps to 0. The table is shuffled below, so the repository must not depend on input
        // order.
        val mapping = (1..10).map { ComfortViewLuxIntensityEntry(it * 10f, 11 - it) } +
            ComfortViewLuxIntensityEntry(Float.POSITIVE_INFINITY, 0)
        val repository = ComfortViewLuxMappingRepositoryImpl(mapping.shuffled(), 10)
        // Each entry covers lux below its own bound. So 9.9 gives 10, but 10 gives 9, 99 gives 1,
        // and 100 falls to the infinity entry and gives 0. A negative lux gives 0, not the first
        // entry's 10.
        assertEquals(listOf(10, 10, 9, 1, 0, 0, 0),
            listOf(0f, 9.9f, 10f, 99f, 100f, 1e9f, -1f).map { repository.getIntensityFromLux(it) })
        // The manual preference maps to ceil(p × 10), clamped to 0..10. So 0.01 gives 1, 0.5 gives
        // 5, 0.51 gives 6, -1 gives 0, and 2 gives 10.
        assertEquals(listOf(0, 1, 5, 6, 10, 10),
            listOf(-1f, 0.01f, 0.5f, 0.51f, 1f, 2f).map { repository.getIntensityFromManualPreference(it) })

        // Each table breaks the one rule noted beside it.
        val bad = listOf(
            mapping.dropLast(1),                                              // size, no infinity
            mapping.dropLast(1) + ComfortViewLuxIntensityEntry(1000f, 0),     // last not infinity
            listOf(ComfortViewLuxIntensityEntry(0f, 10)) + mapping.drop(1),   // first not positive
            mapping.take(2) + ComfortViewLuxIntensityEntry(20f, 8) + mapping.drop(3), // duplicate lux
            mapping.take(2) + ComfortViewLuxIntensityEntry(30f, 7) + mapping.drop(3), // intensity gap
        )
        // A refused table maps every lux to 0. Here it is checked at 5 lux, where the valid table
        // gives 10.
        bad.forEach { assertEquals(0, ComfortViewLuxMappingRepositoryImpl(it, 10).getIntensityFromLux(5f)) }
    }

    @Test
    fun sensorDebounceAndStepsFollowTheDirection() {
        val hal = StandInDisplay()
        val provider = ComfortViewManagerProvider.getInstance()
        // Dark to light waits 100 ms and then steps every 30 ms. Light to dark waits 400 ms and
        // then steps every 60 ms. The different numbers let the timings below tell the two
        // directions apart.
        provider.adaptiveModeDarkToLightDebounceDurationMs = 100
        provider.adaptiveModeLightToDarkDebounceDurationMs = 400
        provider.adaptiveModeTransitionHighToLowStepDurationMs = 30
        provider.adaptiveModeTransitionLowToHighStepDurationMs = 60
        // A tenth of the default table, as the cv_set_lux_mapping command sets it.
        provider.comfortViewLuxMapping = (1..10).map { ComfortViewLuxIntensityEntry(it.toFloat(), 11 - it) } +
            ComfortViewLuxIntensityEntry(Float.POSITIVE_INFINITY, 0)
        put("cv_enabled", "1")
        put("cv_dynamic_enabled", "1")
        start(hal)

        sendLux(0.5f)
        idle(0)
        assertEquals(listOf(10), hal.cvIntensities) // the first reading passes at once, in one jump
        // 5.5 lies below the 6 bound, so the target is 5. That is a drop in intensity, which is
        // the dark-to-light direction.
        sendLux(5.5f)                                 // -> 5: dark to light
        idle(99)
        assertEquals(listOf(10), hal.cvIntensities)
        idle(1)
        assertEquals(listOf(10, 9), hal.cvIntensities)
        // The first step comes right when the debounce ends, at 100 ms. The next is due at 130 ms,
        // so nothing happens at 129. The 91 ms that follow reach 220 ms and cover steps at 130,
        // 160, 190 and 220, ending at 5.
        idle(29)
        assertEquals(listOf(10, 9), hal.cvIntensities)
        idle(91)
        assertEquals(listOf(10, 9, 8, 7, 6, 5), hal.cvIntensities)
        // 3.5 lies below the 4 bound, so the target is 7. That is a rise in intensity, which is
        // light to dark.
        sendLux(3.5f)                                 // -> 7: light to dark
        idle(399)
        assertEquals(6, hal.cvIntensities.size)
        // The step to 6 comes at 400 ms, when the debounce ends, and the step to 7 comes 60 ms
        // later.
        idle(1)
        assertEquals(listOf(10, 9, 8, 7, 6, 5, 6), hal.cvIntensities)
        idle(59)
        assertEquals(7, hal.cvIntensities.size)
        idle(1)
        assertEquals(listOf(10, 9, 8, 7, 6, 5, 6, 7), hal.cvIntensities)
    }

    @Test
    @Config(shadows = [FoldableStates::class])
    fun bothDisplaysOfAFoldableFollowTheSensor() {
        val hals = arrayOf<IDisplay>(StandInDisplay(), StandInDisplay())
        put("cv_enabled", "1")
        put("cv_dynamic_enabled", "1")
        // The scope must be set before the managers are created.
        ComfortViewScope.setScope(CoroutineScope(Dispatchers.Main + SupervisorJob()))
        managers += ComfortViewManagerProvider.getInstance().createComfortViewManager(
            context, arrayOf("local:0", "local:1"), hals, arrayOf(sensor, sensor), 0).also { it.start() }
        idle(0)
        sendLux(5f)
        idle(0)
        // 5 lux lies below the first bound of the provider's own table. As a first reading, it
        // reaches each HAL at once as 10.
        hals.forEach { assertEquals(10, (it as StandInDisplay).cvIntensity) }
    }

    @Test
    fun halFailuresAreLogged() {
        val failing = StandInDisplay().apply { cvModeResult = 3 }
        val throwing = object : StandInDisplay() {
            override fun setCvMode(enabled: Boolean, intensity: Int): Int = throw RemoteException("gone")
        }
        start(failing, throwing)
        // start has already idled the looper, so both calls have run and been logged before the
        // logs are read.
        val logs = ShadowLog.getLogsForTag("PixelDisplayManager")
        assertTrue(logs.any { it.msg == "setCvMode() failed, result=3" })
        assertTrue(logs.any { it.msg == "Failed to call setCvMode" && it.throwable is RemoteException })
    }

    private fun start(vararg hals: IDisplay) {
        // A fresh scope on Dispatchers.Main for each test. The work of managers created after this
        // runs on the main looper, which moves only when idle is called.
        ComfortViewScope.setScope(CoroutineScope(Dispatchers.Main + SupervisorJob()))
        hals.forEach { hal ->
            managers += ComfortViewManagerProvider.getInstance().createComfortViewManager(
                context, arrayOf("local:0"), arrayOf(hal), arrayOf(sensor), 0).also { it.start() }
        }
        // Runs everything the managers queued on start, with no time passing.
        idle(0)
    }

    /** A foldable's framework overlay lists its device states; Robolectric's framework lists none. */
    @Implements(Resources::class)
    class FoldableStates : ShadowResources() {
        @RealObject private lateinit var resources: Resources

        @Implementation
        protected fun getIntArray(id: Int): IntArray = if (id in FOLD_STATE_ARRAYS) intArrayOf(0)
            else reflector(ResourcesReflector::class.java, resources).getIntArray(id)

        @ForType(Resources::class)
        interface ResourcesReflector {
            @Direct
            fun getIntArray(id: Int): IntArray
        }
    }

    private fun put(name: String, value: String) =
        Settings.System.putStringForUser(context.contentResolver, name, value, 0)

    private fun sendLux(lux: Float) = sensorManager.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(lux)).build())

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task that falls due.
     * idle(0) runs only what is due now.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
