/*
 * Builds ComfortViewManager objects by first checking the per-display inputs, then wiring a chain
 * of objects together through constructors and field writes: a settings data source and repository, a
 * validated lux mapping, an ambient light repository, a single- or dual-display configuration, and
 * a display repository over the configuration's HALs. These all meet in one GetComfortViewStateImpl,
 * which is the only thing the manager holds. A lazily created singleton carries default transition
 * durations and an 11-entry lux-to-intensity table in public fields. createComfortViewManager
 * reads those fields again on every call, so changes made before a call take effect for the
 * manager it returns. Invalid input from the caller is logged and yields null rather than an
 * exception.
 */
package com.android.pixeldisplayservice.features.comfortview.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.devicestate.DeviceStateManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.android.pixeldisplayservice.features.comfortview.data.AmbientLightRepositoryImpl;
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxIntensityEntry;
import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxMappingRepositoryImpl;
import com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration;
import com.android.pixeldisplayservice.features.comfortview.data.DisplayRepositoryImpl;
import com.android.pixeldisplayservice.features.comfortview.data.FoldableState;
import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal;
import com.android.pixeldisplayservice.features.comfortview.domain.GetComfortViewStateImpl;
import com.android.pixeldisplayservice.features.comfortview.domain.IntensityTransitionDurations;
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl;
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewSettingsDataSourceImpl;
import com.google.hardware.pixel.display.IDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

/**
 * Provider of ComfortViewManager.
 *
 * <p>ComfortViewManagerProvider is the entry point for creating new ComfortViewManager objects.
 * New ComfortViewManager should be created by {@link #createComfortViewManager}.
 */
public final class ComfortViewManagerProvider {

  // Singleton instance of this ComfortViewManagerProvider, accessed by getInstance().
  public static ComfortViewManagerProvider comfortViewManagerProviderSingleton = null;

  // Logging tag.
  private static final String TAG = "CVManagerProvider";

  // Comfort view intensity will be updated if the new intensity is constant for this long
  // upon light sensor value transition from low lux to high lux.
  public long adaptiveModeDarkToLightDebounceDurationMs;

  // Comfort view intensity will be updated if the new intensity is constant for this long
  // upon light sensor value transition from high lux to low lux.
  public long adaptiveModeLightToDarkDebounceDurationMs;

  // The duration of one step for Low->High comfort view transition in adaptive mode.
  public long adaptiveModeTransitionLowToHighStepDurationMs;

  // The duration of one step for High->Low comfort view transition in adaptive mode.
  public long adaptiveModeTransitionHighToLowStepDurationMs;

  // The duration of one snap step in dynamic mode.
  public long dynamicModeSnapStepDurationMs;

  // The max duration to reach new comfort view intensity in dynamic mode.
  public long dynamicModeMaxIntensityDelayDurationMs;

  // The duration of one transition step in the first adaptation in dynamic mode.
  public long dynamicModeFirstAdaptationStepDurationMs;

  // The mapping of ambient illuminance to comfort view setting.
  public List<ComfortViewLuxIntensityEntry> comfortViewLuxMapping;

  /**
   * Gets the ComfortViewManagerProvider singleton instance.
   *
   * @return the singleton comfort view manager provider instance.
   */
  public static ComfortViewManagerProvider getInstance() {
    // The instance and its defaults are built only on the first call. Later calls return the same
    // object, including any changes callers have since made to its public fields.
    if (comfortViewManagerProviderSingleton == null) {
      comfortViewManagerProviderSingleton = new ComfortViewManagerProvider();

      // Falling light is debounced four times longer than rising light, at 4000 ms against 1000
      // ms.
      comfortViewManagerProviderSingleton.adaptiveModeDarkToLightDebounceDurationMs = 1000;
      comfortViewManagerProviderSingleton.adaptiveModeLightToDarkDebounceDurationMs = 4000;

      // High-to-low steps are set to about half the length of low-to-high steps, 555 ms against
      // 1111 ms.
      comfortViewManagerProviderSingleton.adaptiveModeTransitionHighToLowStepDurationMs = 555;
      comfortViewManagerProviderSingleton.adaptiveModeTransitionLowToHighStepDurationMs = 1111;

      // These three dynamic-mode values are copied unchanged into IntensityTransitionDurations by
      // createComfortViewManager.
      comfortViewManagerProviderSingleton.dynamicModeSnapStepDurationMs = 50;
      comfortViewManagerProviderSingleton.dynamicModeMaxIntensityDelayDurationMs = 1500;
      comfortViewManagerProviderSingleton.dynamicModeFirstAdaptationStepDurationMs = 250;

      // The default mapping of ambient illuminance to comfort view intensity, ordered by
      // ascending illuminance and descending intensity.
      List<ComfortViewLuxIntensityEntry> luxMapping =
          new ArrayList<ComfortViewLuxIntensityEntry>();
      // Each 10 lux step lowers intensity by one. This satisfies the validation rule that, after
      // sorting, entry i has intensity 10 - i; for example, the 50 lux entry is at index 4 with
      // intensity 6.
      luxMapping.add(new ComfortViewLuxIntensityEntry(10f, 10));
      luxMapping.add(new ComfortViewLuxIntensityEntry(20f, 9));
      luxMapping.add(new ComfortViewLuxIntensityEntry(30f, 8));
      luxMapping.add(new ComfortViewLuxIntensityEntry(40f, 7));
      luxMapping.add(new ComfortViewLuxIntensityEntry(50f, 6));
      luxMapping.add(new ComfortViewLuxIntensityEntry(60f, 5));
      luxMapping.add(new ComfortViewLuxIntensityEntry(70f, 4));
      luxMapping.add(new ComfortViewLuxIntensityEntry(80f, 3));
      luxMapping.add(new ComfortViewLuxIntensityEntry(90f, 2));
      luxMapping.add(new ComfortViewLuxIntensityEntry(100f, 1));
      // The last entry must have a lux of positive infinity, or validation rejects the whole
      // table.
      luxMapping.add(new ComfortViewLuxIntensityEntry(Float.POSITIVE_INFINITY, 0));

      // The table is stored as a mutable list that callers may replace or edit before
      // createComfortViewManager, which validates a sorted copy on each call.
      comfortViewManagerProviderSingleton.comfortViewLuxMapping = luxMapping;
    }
    return comfortViewManagerProviderSingleton;
  }

  /**
   * Creates a new ComfortViewManager.
   *
   * @param context The context, where this manager will be used.
   * @param displayUniqueIds The unique ids of the displays on the device.
   * @param comfortViewInterfaces The hal service interfaces, index should match the displays.
   * @param lightSensors The light sensors on the device, index should match the displays.
   * @param userId The user id, must not be negative.
   *
   * @return If the input arrays for displays are valid, a new comfort view manager instance is
   * created and returned. Otherwise returns null.
   */
  public final ComfortViewManager createComfortViewManager(
      Context context,
      String[] displayUniqueIds,
      IDisplay[] comfortViewInterfaces,
      Sensor[] lightSensors,
      int userId) {
    // Each check below logs and returns null instead of throwing, so every caller must be ready
    // for a null manager.
    if (context == null) {
      Log.e(TAG, "Context is null");
      return null;
    }
    // Each array must be non-empty and free of null elements. The loop reports the first null it
    // meets; for example, {"a", null} fails with index 1.
    if (displayUniqueIds.length == 0) {
      Log.e(TAG, "Display ID string array is null or empty");
      return null;
    }
    for (int i = 0; i < displayUniqueIds.length; i++) {
      if (displayUniqueIds[i] == null) {
        Log.e(TAG, "Display ID string array contains a null value at index: " + i);
        return null;
      }
    }
    if (comfortViewInterfaces.length == 0) {
      Log.e(TAG, "HAL service interfaces is null or empty");
      return null;
    }
    for (int i = 0; i < comfortViewInterfaces.length; i++) {
      if (comfortViewInterfaces[i] == null) {
        Log.e(TAG,
            "HAL service interfaces array contains a null value at index: " + i);
        return null;
      }
    }
    if (lightSensors.length == 0) {
      Log.e(TAG, "Light sensors is null or empty");
      return null;
    }
    for (int i = 0; i < lightSensors.length; i++) {
      if (lightSensors[i] == null) {
        Log.e(TAG, "Light sensors array contains a null value at index: " + i);
        return null;
      }
    }
    // userId is handed to the settings data source below. Zero is accepted and any negative value
    // is rejected.
    if (userId < 0) {
      Log.e(TAG, "User ID is negative: " + userId);
      return null;
    }
    // The three arrays are read in parallel, so index i of each must describe the same display.
    // For example, two ids with one sensor fails here.
    int displayCount = displayUniqueIds.length;
    if (displayCount != lightSensors.length || displayCount != comfortViewInterfaces.length) {
      Log.e(TAG, "Input display arrays have different lengths");
      return null;
    }

    // The provider's duration fields are primitive longs copied at this moment, so later changes
    // to the provider do not reach a manager already built.
    IntensityTransitionDurations intensityTransitionDurations = new IntensityTransitionDurations();
    intensityTransitionDurations.darkToLightDebounceDurationMs =
        adaptiveModeDarkToLightDebounceDurationMs;
    intensityTransitionDurations.lightToDarkDebounceDurationMs =
        adaptiveModeLightToDarkDebounceDurationMs;
    intensityTransitionDurations.lowToHighTransitionStepDurationMs =
        adaptiveModeTransitionLowToHighStepDurationMs;
    intensityTransitionDurations.highToLowTransitionStepDurationMs =
        adaptiveModeTransitionHighToLowStepDurationMs;
    intensityTransitionDurations.dynamicModeSnapStepDurationMs = dynamicModeSnapStepDurationMs;
    intensityTransitionDurations.dynamicModeMaxIntensityDelayDurationMs =
        dynamicModeMaxIntensityDelayDurationMs;
    intensityTransitionDurations.dynamicModeFirstAdaptationStepDurationMs =
        dynamicModeFirstAdaptationStepDurationMs;

    // These services are checked later with Objects.requireNonNull, which throws instead of
    // returning null the way the checks above do. sensorManager is checked just before use, and
    // the other three just before the display repository is built.
    SensorManager sensorManager = context.getSystemService(SensorManager.class);
    DisplayManager displayManager = context.getSystemService(DisplayManager.class);
    DeviceStateManager deviceStateManager = context.getSystemService(DeviceStateManager.class);
    PowerManager powerManager = context.getSystemService(PowerManager.class);

    // The settings data source gets the context and user, and the repository then holds that data
    // source.
    ComfortViewSettingsDataSourceImpl comfortViewSettingsDataSource =
        new ComfortViewSettingsDataSourceImpl(context, userId);

    ComfortViewRepositoryImpl comfortViewRepository = new ComfortViewRepositoryImpl();
    comfortViewRepository.comfortViewSettingsDataSource = comfortViewSettingsDataSource;

    // The mapping is sorted and validated on every call. An invalid table is stored here as an
    // empty list rather than raising an error.
    ComfortViewLuxMappingRepositoryImpl luxMappingRepository =
        new ComfortViewLuxMappingRepositoryImpl(getValidatedLuxMapping(this.comfortViewLuxMapping), 10);

    Objects.requireNonNull(sensorManager);
    AmbientLightRepositoryImpl ambientLightRepository = new AmbientLightRepositoryImpl(
        sensorManager, adaptiveModeTransitionLowToHighStepDurationMs);

    DisplayConfiguration displayConfig;
    // The display count selects the configuration: 1 gives a single-display setup, 2 gives a
    // foldable inner/outer setup, and any other count returns null.
    if (displayCount == 1) {
      // config with single display.
      String displayUniqueId = displayUniqueIds[0];
      IDisplay displayInterface = comfortViewInterfaces[0];
      Sensor lightSensor = lightSensors[0];

      Objects.requireNonNull(displayUniqueId);
      Objects.requireNonNull(displayInterface);
      Objects.requireNonNull(lightSensor);

      DisplayConfiguration.SingleDisplayConfiguration singleDisplayConfig =
          new DisplayConfiguration.SingleDisplayConfiguration();

      singleDisplayConfig.displayUniqueId = displayUniqueId;
      // ComfortViewHal pairs a display's HAL interface with that display's light sensor.
      ComfortViewHal displayComfortViewHal = new ComfortViewHal();
      displayComfortViewHal.display = displayInterface;
      displayComfortViewHal.sensor = lightSensor;
      singleDisplayConfig.displayComfortViewHal = displayComfortViewHal;
      // For a single display device, the list of all hals holds only this display's hal.
      singleDisplayConfig.allComfortViewHalsList = CollectionsKt.listOf(displayComfortViewHal);

      displayConfig = singleDisplayConfig;
    } else if (displayCount == 2) {
      // config with dual-display(foldable).
      final int[] foldedDeviceStates = context.getResources().getIntArray(
        com.android.internal.R.array.config_foldedDeviceStates);
      final int[] halfFoldedDeviceStates = context.getResources().getIntArray(
          com.android.internal.R.array.config_halfFoldedDeviceStates);
      final int[] openDeviceStates = context.getResources().getIntArray(
          com.android.internal.R.array.config_openDeviceStates);
      final int[] concurrentDisplayDeviceStates = context.getResources().getIntArray(
          com.android.internal.R.array.config_concurrentDisplayDeviceStates);

      // Mapping from device state to foldState
      Map<Integer, FoldableState> foldableStateMap;
      if (foldedDeviceStates.length == 0) {
        foldableStateMap = null;
        Log.e(TAG, "config_foldedDeviceStates is empty");
      } else if (halfFoldedDeviceStates.length == 0) {
        foldableStateMap = null;
        Log.e(TAG, "config_halfFoldedDeviceStates is empty");
      } else if (openDeviceStates.length == 0) {
        foldableStateMap = null;
        Log.e(TAG, "config_openDeviceStates is empty");
      } else if (concurrentDisplayDeviceStates.length == 0) {
        foldableStateMap = null;
        Log.e(TAG, "config_concurrentDisplayDeviceStates is empty");
      } else {
        // Later loops overwrite earlier ones, so a state listed in several arrays keeps its last
        // match: concurrent beats open, open beats half-folded, and half-folded beats folded. For
        // example, a state in both the open and concurrent arrays maps to DUAL_MODE. Half-folded
        // and open states both map to INNER_DISPLAY_ACTIVE.
        foldableStateMap = new HashMap<>();
        for (int deviceState : foldedDeviceStates) {
          foldableStateMap.put(deviceState, FoldableState.OUTER_DISPLAY_ACTIVE);
        }
        for (int deviceState : halfFoldedDeviceStates) {
          foldableStateMap.put(deviceState, FoldableState.INNER_DISPLAY_ACTIVE);
        }
        for (int deviceState : openDeviceStates) {
          foldableStateMap.put(deviceState, FoldableState.INNER_DISPLAY_ACTIVE);
        }
        for (int deviceState: concurrentDisplayDeviceStates) {
          foldableStateMap.put(deviceState, FoldableState.DUAL_MODE);
        }
      }
      if (foldableStateMap == null) {
        Log.e(TAG, "foldableStateMap is null");
        return null;
      }
      // Index 0 is always the inner display and index 1 the outer, for ids, HAL interfaces and
      // sensors alike, so callers must pass the arrays in that order.
      String outerDisplayUniqueId = displayUniqueIds[1];
      String innerDisplayUniqueId = displayUniqueIds[0];
      IDisplay outerDisplayInterface = comfortViewInterfaces[1];
      IDisplay innerDisplayInterface = comfortViewInterfaces[0];
      Sensor outerLightSensor = lightSensors[1];
      Sensor innerLightSensor = lightSensors[0];

      Objects.requireNonNull(outerDisplayUniqueId);
      Objects.requireNonNull(innerDisplayUniqueId);
      Objects.requireNonNull(outerDisplayInterface);
      Objects.requireNonNull(innerDisplayInterface);
      Objects.requireNonNull(outerLightSensor);
      Objects.requireNonNull(innerLightSensor);

      DisplayConfiguration.MultiDisplayConfiguration multiDisplayConfig =
        new DisplayConfiguration.MultiDisplayConfiguration();

      // Configuration for all inner/outer display values.
      multiDisplayConfig.outerDisplayUniqueId = outerDisplayUniqueId;
      multiDisplayConfig.innerDisplayUniqueId = innerDisplayUniqueId;
      // Any state not listed in the four resource arrays has no entry.
      multiDisplayConfig.deviceStateMap = foldableStateMap;

      ComfortViewHal outerDisplayComfortViewHal = new ComfortViewHal();
      outerDisplayComfortViewHal.display = outerDisplayInterface;
      outerDisplayComfortViewHal.sensor = outerLightSensor;
      multiDisplayConfig.outerComfortViewHal = outerDisplayComfortViewHal;

      ComfortViewHal innerDisplayComfortViewHal = new ComfortViewHal();
      innerDisplayComfortViewHal.display = innerDisplayInterface;
      innerDisplayComfortViewHal.sensor = innerLightSensor;
      multiDisplayConfig.innerComfortViewHal = innerDisplayComfortViewHal;

      // List of the hals of all displays, inner display first.
      multiDisplayConfig.allComfortViewHalsList = CollectionsKt.listOf(
          innerDisplayComfortViewHal, outerDisplayComfortViewHal);

      displayConfig = multiDisplayConfig;

    } else {
      Log.e(TAG, "Unsupported display amount: " + displayCount);
      return null;
    }
    // The handler is bound to the main looper and is passed to the display repository.
    Handler handler = new Handler(Looper.getMainLooper());
    Map<String, ComfortViewHal> displayIdMap = new LinkedHashMap<>();
    for (int i = 0; i < displayCount; i++) {
      displayIdMap.put(displayUniqueIds[i], displayConfig.getAllComfortViewHalsList().get(i));
    }

    Objects.requireNonNull(displayManager);
    Objects.requireNonNull(deviceStateManager);
    Objects.requireNonNull(powerManager);

    // The display repository maps each display unique id to its HAL, in the order of the ids.
    DisplayRepositoryImpl displayRepository =
        new DisplayRepositoryImpl(context, displayManager, displayIdMap, handler);

    // GetComfortViewStateImpl brings together all four repositories and the durations, and the
    // manager receives only this object.
    GetComfortViewStateImpl getComfortViewState = new GetComfortViewStateImpl(
        comfortViewRepository, ambientLightRepository, luxMappingRepository, displayRepository,
        intensityTransitionDurations);

    return new ComfortViewManager(context, getComfortViewState);
  }

  // Sorts the mapping by lux and returns it if it has 11 entries with positive, distinct lux
  // values ending at infinity and intensities descending from 10 to 0; otherwise returns an
  // empty list.
  private static List<ComfortViewLuxIntensityEntry> getValidatedLuxMapping(
      List<ComfortViewLuxIntensityEntry> luxMapping) {
    // sortedWith returns a new list, so the order of the provider's own list is left untouched.
    List<ComfortViewLuxIntensityEntry> sortedLuxMapping = CollectionsKt.sortedWith(luxMapping,
        (a, b) -> Float.compare(a.lux, b.lux));
    if (sortedLuxMapping.isEmpty()) {
      return Collections.emptyList();
    }
    // Exactly 11 entries are required, one for each intensity from 10 down to 0.
    if (sortedLuxMapping.size() != 11) {
      return Collections.emptyList();
    }
    // Only the first entry's lux is checked against zero, and it must be strictly above it.
    if (sortedLuxMapping.get(0).lux <= 0f) {
      return Collections.emptyList();
    }
    if (sortedLuxMapping.get(sortedLuxMapping.size() - 1).lux != Float.POSITIVE_INFINITY) {
      return Collections.emptyList();
    }
    // Entry i must have intensity 10 - i, so index 0 holds 10 and index 10 holds 0. For example,
    // an entry at index 3 with intensity 6 fails, because 10 - 3 = 7.
    for (int i = 0; i < sortedLuxMapping.size(); i++) {
      if (sortedLuxMapping.get(i).intensity != 10 - i) {
        return Collections.emptyList();
      }
      // Neighbouring entries with equal lux are rejected. For example, two entries at 20 lux fail
      // even if their intensities are correct.
      if (i > 0 && sortedLuxMapping.get(i - 1).lux == sortedLuxMapping.get(i).lux) {
        return Collections.emptyList();
      }
    }
    if (sortedLuxMapping.get(sortedLuxMapping.size() - 1).lux != Float.POSITIVE_INFINITY) {
      return Collections.emptyList();
    }
    return sortedLuxMapping;
  }
}
