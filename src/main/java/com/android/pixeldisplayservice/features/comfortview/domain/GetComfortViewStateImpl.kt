package com.android.pixeldisplayservice.features.comfortview.domain

import android.hardware.Sensor
import com.android.pixeldisplayservice.features.comfortview.data.AmbientLightRepository
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxMappingRepository
import com.android.pixeldisplayservice.features.comfortview.data.DisplayRepository
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepository
import com.google.android.pixel.display.settingslib.comfortview.domain.ComfortViewEnabledMapFlow
import com.google.hardware.pixel.display.IDisplay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest

internal class GetComfortViewStateImpl(
    private val comfortViewRepository: ComfortViewRepository,
    private val ambientLightRepository: AmbientLightRepository,
    private val luxMappingRepository: ComfortViewLuxMappingRepository,
    internal val displayRepository: DisplayRepository,
    private val durations: IntensityTransitionDurations,
) : GetComfortViewState {

    /**
     * Holds no members.
     */
    private companion object

    internal sealed class IntensityTarget {
        data class ParticularIntensity(val intensity: Int) : IntensityTarget()
        object TemporaryDisabled : IntensityTarget()
        object LightSensorBased : IntensityTarget()
    }

    internal sealed class DisplayHal {
        data class SingleDisplay(val display: IDisplay) : DisplayHal()
        data class DualDisplay(
            val activeDisplay: IDisplay,
            val mirrorDisplay: IDisplay,
        ) : DisplayHal()
    }

    /**
     * Instant and a non-positive FixedTime both apply the target in a single write.
     */
    internal sealed class TransitionStepDuration {
        object Instant : TransitionStepDuration()
        data class FixedTime(val transitionStepDurationMs: Long): TransitionStepDuration()
        data class BasedOnCurrentIntensity(val getTransitionStepDurationMs: (IDisplay, Int) -> Long) : TransitionStepDuration()
    }

    internal data class ComfortViewTarget(
        val displayHal: DisplayHal,
        val transitionStepDuration: TransitionStepDuration,
        val intensity: Int,
    )

    /**
     * Light sensor and display of one ComfortView HAL, together with how to step between
     * intensities and which intensity to aim for.
     */
    internal data class ComfortViewStatus(
        val lightSensor: Sensor,
        val displayHal: DisplayHal,
        val transitionStepDuration: TransitionStepDuration,
        val intensityTarget: IntensityTarget,
    )

    /**
     * A change of the enabled setting cancels the running mode or transition through
     * flatMapLatest; the final distinctUntilChanged drops a mode that repeats the one just sent
     * to the same display.
     */
    override operator fun invoke(): Flow<ComfortViewMode> =
        ComfortViewEnabledMapFlow(comfortViewRepository.comfortViewEnabledSetting).flatMapLatest { enabled ->
            val comfortViewHals = displayRepository.getAllComfortViewHals()
            /**
             * With ComfortView on, a change to either the mode or the intensity preference
             * restarts status building, sensor subscription and transition. Each HAL runs its own
             * of these, so one display's target never cancels another's.
             */
            if (enabled) {
                combine(
                    comfortViewRepository.isAmbientAdaptationEnabled,
                    comfortViewRepository.preferredIntensity,
                    ::mapComfortViewSettings,
                ).flatMapLatest { (useLightSensor, intensity) ->
                    comfortViewHals.map { hal ->
                        handleIntensityTransition(
                            subscribeToAmbientLightSensorIfRequired(
                                convertToComfortViewStatus(flowOf(hal), useLightSensor, intensity)
                            )
                        )
                    }.merge()
                }
            } else {
                // Disabling jumps every HAL straight to 0, since Instant skips stepping; each
                // HAL's emission replaces the previous one in transformLatest.
                handleIntensityTransition(getDisabledComfortViewModeFlow(comfortViewHals))
            }.transform { target ->
                // Each display of the target gets the mode, the mirror display right after the
                // active one.
                when (val displayHal = target.displayHal) {
                    is DisplayHal.SingleDisplay ->
                        emit(ComfortViewMode(displayHal.display, enabled, target.intensity))
                    is DisplayHal.DualDisplay -> {
                        emit(ComfortViewMode(displayHal.activeDisplay, enabled, target.intensity))
                        emit(ComfortViewMode(displayHal.mirrorDisplay, enabled, target.intensity))
                    }
                }
            }
        }.distinctUntilChanged()

    /**
     * Returns the step duration for moving towards the given intensity: the low-to-high duration
     * if it lies above the display's current intensity, otherwise the high-to-low duration.
     */
    private fun getTransitionStepDurationForStandardDynamicMode(
        display: IDisplay,
        intensity: Int
    ): Long {
        // A display whose current intensity is unknown counts as 0, so any positive target uses
        // the low-to-high duration.
        val currentIntensity =
            displayRepository.getCurrentComfortViewIntensity(display) ?: 0
        // Equal intensities fall to the high-to-low duration.
        return if (intensity > currentIntensity) {
            durations.lowToHighTransitionStepDurationMs
        } else {
            durations.highToLowTransitionStepDurationMs
        }
    }

    /** Subscribes to the ambient light sensor only when the intensity target is sensor based. */
    private fun subscribeToAmbientLightSensorIfRequired(
        flow: Flow<ComfortViewStatus>
    ): Flow<ComfortViewTarget> =
        flow.transformLatest { status ->
            when (val intensityTarget = status.intensityTarget) {
                is IntensityTarget.LightSensorBased -> emitAll(getAmbientLightFlowFromStatus(status))
                is IntensityTarget.ParticularIntensity -> emit(
                    ComfortViewTarget(status.displayHal, status.transitionStepDuration, intensityTarget.intensity)
                )
                is IntensityTarget.TemporaryDisabled -> emit(
                    ComfortViewTarget(status.displayHal, status.transitionStepDuration, 0)
                )
            }
        }

    /**
     * Moves each display towards the latest target one intensity step at a time, waiting the
     * transition step duration between steps. A newer target cancels the running transition.
     */
    private fun handleIntensityTransition(flow: Flow<ComfortViewTarget>): Flow<ComfortViewTarget> =
        flow.transformLatest { target ->
            val activeDisplay = when (val displayHal = target.displayHal) {
                is DisplayHal.SingleDisplay -> displayHal.display
                is DisplayHal.DualDisplay -> displayHal.activeDisplay
            }
            // The duration is computed once per target, so a BasedOnCurrentIntensity choice uses
            // the intensity read at the start of the transition, not at each step.
            val transitionStepDurationMs = when (val transitionStepDuration = target.transitionStepDuration) {
                is TransitionStepDuration.Instant -> 0L
                is TransitionStepDuration.FixedTime -> transitionStepDuration.transitionStepDurationMs
                is TransitionStepDuration.BasedOnCurrentIntensity ->
                    transitionStepDuration.getTransitionStepDurationMs(activeDisplay, target.intensity)
            }
            val currentIntensity = displayRepository.getCurrentComfortViewIntensity(activeDisplay)
            // With an instant or non-positive step duration, or an unreadable current intensity,
            // the target is written in one jump with no stepping.
            if (transitionStepDurationMs <= 0L || currentIntensity == null) {
                emit(target)
                return@transformLatest
            }
            var intensity: Int = currentIntensity
            // Steps by one per emission, so a move from 3 to 7 emits 4, 5, 6 and 7; each emitted
            // value is written to the displays in onEach before the next step.
            while (intensity != target.intensity) {
                intensity += if (target.intensity > intensity) 1 else -1
                emit(target.copy(intensity = intensity))
                // No delay follows the final step, so reaching the target completes without an
                // extra wait; 3 to 7 with a 20 ms step takes 60 ms.
                if (intensity != target.intensity) {
                    delay(transitionStepDurationMs)
                }
            }
        }.onEach { target ->
            when (val displayHal = target.displayHal) {
                is DisplayHal.SingleDisplay ->
                    displayRepository.setCurrentComfortViewIntensity(displayHal.display, target.intensity)
                is DisplayHal.DualDisplay -> {
                    // The mirror display receives the same value right after the active one; only
                    // the active display's current intensity is read when planning the steps.
                    displayRepository.setCurrentComfortViewIntensity(displayHal.activeDisplay, target.intensity)
                    displayRepository.setCurrentComfortViewIntensity(displayHal.mirrorDisplay, target.intensity)
                }
            }
        }

    /** Turns ComfortView off on every display at once. */
    private fun getDisabledComfortViewModeFlow(comfortViewHals: List<ComfortViewHal>): Flow<ComfortViewTarget> =
        flow {
            // An empty HAL list emits nothing, so no display is written.
            comfortViewHals.forEach { hal ->
                emit(ComfortViewTarget(DisplayHal.SingleDisplay(hal.display), TransitionStepDuration.Instant, 0))
            }
        }

    /**
     * Debounces the ambient light intensities, except for the first one, which is passed on
     * immediately.
     */
    private fun getDebouncedAmbientLightWithFirstInstantFlow(sensor: Sensor): Flow<Int> {
        var first = true
        val lastEmittedValue = Ref.ObjectRef<Int?>()
        val recordEmitted = DebouncedAmbientLightFirstInstantStep(lastEmittedValue)

        // The selector runs once per value, so only the first lux reading gets a zero timeout;
        // every later one waits the debounce duration of its direction: a lower intensity than
        // the last emitted one means more light (dark to light), otherwise light to dark. The
        // flag lives per returned flow, and is shared if that flow is collected twice.
        return ambientLight(sensor).debounce { intensity: Int ->
            if (first) {
                first = false
                0L
            } else if (intensity < (lastEmittedValue.element ?: intensity)) {
                durations.darkToLightDebounceDurationMs
            } else {
                durations.lightToDarkDebounceDurationMs
            }
        }.onEach { recordEmitted(it) }.distinctUntilChanged()
    }

    /** Maps the ambient light lux values of the given sensor to ComfortView intensities. */
    private fun ambientLight(sensor: Sensor): Flow<Int> =
        ambientLightRepository.getAmbientLightLuxFlow(sensor)
            .map { lux -> luxMappingRepository.getIntensityFromLux(lux) }
            .distinctUntilChanged()

    /**
     * Within one sensor subscription, only the first target skips stepping; the scan seed of null
     * is filtered out.
     */
    internal fun getAmbientLightFlowFromStatus(status: ComfortViewStatus): Flow<ComfortViewTarget> =
        getDebouncedAmbientLightWithFirstInstantFlow(status.lightSensor)
            .map { intensity -> ComfortViewTarget(status.displayHal, status.transitionStepDuration, intensity) }
            .scan<ComfortViewTarget, ComfortViewTarget?>(null) { previous, target ->
                // The first sensor based target is applied without a stepped transition.
                if (previous == null) target.copy(transitionStepDuration = TransitionStepDuration.Instant) else target
            }
            .filterNotNull().distinctUntilChanged()

    /**
     * Emits a [ComfortViewStatus] for every ComfortView HAL, aiming either at the light sensor
     * based intensity or at the given particular intensity.
     */
    private fun convertToComfortViewStatus(
        flow: Flow<ComfortViewHal>,
        useLightSensor: Boolean,
        particularIntensity: Int
    ): Flow<ComfortViewStatus> {
        // A lambda so each HAL receives its own target instance; the result depends only on the
        // captured arguments.
        val intensityTarget = {
            if (useLightSensor) {
                IntensityTarget.LightSensorBased
            } else {
                IntensityTarget.ParticularIntensity(particularIntensity)
            }
        }
        val toStatus = { hal: ComfortViewHal, transitionStepDuration: TransitionStepDuration, target: IntensityTarget ->
            ComfortViewStatus(hal.sensor, DisplayHal.SingleDisplay(hal.display), transitionStepDuration, target)
        }
        return flow.transform { hal ->
            val transitionStepDuration = if (useLightSensor) {
                // Light-sensor mode picks the step duration from the direction of change; manual
                // mode always uses the low-to-high duration.
                TransitionStepDuration.BasedOnCurrentIntensity(::getTransitionStepDurationForStandardDynamicMode)
            } else {
                TransitionStepDuration.FixedTime(durations.lowToHighTransitionStepDurationMs)
            }
            emit(toStatus(hal, transitionStepDuration, intensityTarget()))
        }.distinctUntilChanged()
    }

    /** Mode 1 means the intensity follows the light sensor. */
    private fun mapComfortViewSettings(mode: Int, manualPreference: Float): Pair<Boolean, Int> {
        // Any mode other than 1 uses the manual intensity.
        val useLightSensor = mode == 1
        // The manual intensity is computed even in sensor mode, where it is then unused.
        val intensity = luxMappingRepository.getIntensityFromManualPreference(manualPreference)
        return Pair(useLightSensor, intensity)
    }
}
