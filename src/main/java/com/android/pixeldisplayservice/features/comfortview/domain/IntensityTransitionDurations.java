/*
 * Groups the millisecond durations that drive Hush intensity transitions, debouncing and
 * dynamic-mode adaptation into one value object. Seven durations are mutable public fields set by
 * the caller, while the two AOD step durations are fixed class constants of 30 ms. equals,
 * hashCode and toString each list the fields explicitly, so adding a field means updating all
 * three.
 */
package com.android.pixeldisplayservice.features.comfortview.domain;

/** Contains the durations (in milliseconds) for various transitions between Hush intensities. */
public final class IntensityTransitionDurations {
  /** The amount of time for one step of the transition when going from AOD to on. */
  private static final long AOD_TO_ON_TRANSITION_STEP_DURATION_MS = 30L;
  /** The amount of time for one step of the transition when going from on to AOD. */
  private static final long ON_TO_AOD_TRANSITION_STEP_DURATION_MS = 30L;

  /**
   * Debounce duration, in milliseconds, for a dark-to-light change, with
   * lightToDarkDebounceDurationMs below as its counterpart for the other direction.
   */
  public long darkToLightDebounceDurationMs;
  /**
   * The time interval before the bar is fully dimmed once the user enters a dark enough room in
   * DIM intensity when in dynamic mode.
   */
  public long dynamicModeMaxIntensityDelayDurationMs;
  /** The amount of time for the first adaptation step in dynamic mode. */
  public long dynamicModeFirstAdaptationStepDurationMs;
  /**
   * The time interval before we snap the transition between ambient brightness range in DIM
   * intensity when in dynamic mode.
   */
  public long dynamicModeSnapStepDurationMs;
  /** The amount of time for one step of the transition when going from high to low intensity. */
  public long highToLowTransitionStepDurationMs;
  public long lightToDarkDebounceDurationMs;
  /** The amount of time for one step of the transition when going from low to high intensity. */
  public long lowToHighTransitionStepDurationMs;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof IntensityTransitionDurations)) {
      return false;
    }
    IntensityTransitionDurations other = (IntensityTransitionDurations) o;
    // Only the seven instance fields are compared; the two constants are identical for every
    // instance, so leaving them out cannot make equal objects differ.
    return darkToLightDebounceDurationMs == other.darkToLightDebounceDurationMs
        && lightToDarkDebounceDurationMs == other.lightToDarkDebounceDurationMs
        && lowToHighTransitionStepDurationMs == other.lowToHighTransitionStepDurationMs
        && highToLowTransitionStepDurationMs == other.highToLowTransitionStepDurationMs
        && dynamicModeSnapStepDurationMs == other.dynamicModeSnapStepDurationMs
        && dynamicModeMaxIntensityDelayDurationMs == other.dynamicModeMaxIntensityDelayDurationMs
        && dynamicModeFirstAdaptationStepDurationMs
            == other.dynamicModeFirstAdaptationStepDurationMs;
  }

  @Override
  public final int hashCode() {
    // Long.hashCode folds the high and low 32 bits together, so a non-negative duration below 2^31
    // hashes to itself, for example 30 ms gives 30.
    int result = Long.hashCode(darkToLightDebounceDurationMs);
    result = result * 31 + Long.hashCode(lightToDarkDebounceDurationMs);
    result = result * 31 + Long.hashCode(lowToHighTransitionStepDurationMs);
    result = result * 31 + Long.hashCode(highToLowTransitionStepDurationMs);
    // Mixing in the constants shifts every hash by the same amount, so equal objects still get
    // equal hashes. With all seven fields zero the result is 30 after this line, 960 after the
    // next, and 28599360 at the end.
    result = result * 31 + Long.hashCode(AOD_TO_ON_TRANSITION_STEP_DURATION_MS);
    result = result * 31 + Long.hashCode(ON_TO_AOD_TRANSITION_STEP_DURATION_MS);
    result = result * 31 + Long.hashCode(dynamicModeSnapStepDurationMs);
    result = result * 31 + Long.hashCode(dynamicModeMaxIntensityDelayDurationMs);
    return result * 31 + Long.hashCode(dynamicModeFirstAdaptationStepDurationMs);
  }

  @Override
  public final String toString() {
    // The constants are printed under aodToOn and onToAod names as though they were fields, so the
    // output shows all nine durations.
    return "IntensityTransitionDurations(darkToLightDebounceDurationMs="
        + darkToLightDebounceDurationMs
        + ", lightToDarkDebounceDurationMs=" + lightToDarkDebounceDurationMs
        + ", lowToHighTransitionStepDurationMs=" + lowToHighTransitionStepDurationMs
        + ", highToLowTransitionStepDurationMs=" + highToLowTransitionStepDurationMs
        + ", aodToOnTransitionStepDurationMs=" + AOD_TO_ON_TRANSITION_STEP_DURATION_MS
        + ", onToAodTransitionStepDurationMs=" + ON_TO_AOD_TRANSITION_STEP_DURATION_MS
        + ", dynamicModeSnapStepDurationMs=" + dynamicModeSnapStepDurationMs
        + ", dynamicModeMaxIntensityDelayDurationMs=" + dynamicModeMaxIntensityDelayDurationMs
        + ", dynamicModeFirstAdaptationStepDurationMs="
        + dynamicModeFirstAdaptationStepDurationMs + ")";
  }
}
