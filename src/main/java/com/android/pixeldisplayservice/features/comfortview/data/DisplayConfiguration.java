/*
 * Describes which Comfort View HALs exist on a device and lets callers find one by display unique
 * ID. Multi-display devices can also map a device state to a FoldableState. The two nested
 * subclasses are plain holders whose public fields must be filled in before any lookup, since
 * every getter reads them directly. Lookups return null rather than throwing when an ID or state
 * has no match.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import android.hardware.devicestate.DeviceState;

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal;

import java.util.List;
import java.util.Map;

/**
 * Abstract base class for display configurations.
 *
 * It provides mechanisms to retrieve the list of Comfort View HALs, a specific Comfort View HAL
 * by its unique ID, and the corresponding FoldableState for a given DeviceState.
 *
 * Subclasses must implement {@link #getAllComfortViewHalsList()} and
 * {@link #getComfortViewHalByUniqueId(String)}. The default implementation of
 * {@link #getFoldableStateByDeviceState(DeviceState)} returns null.
 */
public abstract class DisplayConfiguration {
  /** Returns a list of all Comfort View HALs in this display configuration. */
  public abstract List<ComfortViewHal> getAllComfortViewHalsList();

  /**
   * Returns the HAL whose display unique ID equals the argument, or null when none matches; both
   * subclasses call equals on the argument, so a null ID throws NullPointerException.
   */
  public abstract ComfortViewHal getComfortViewHalByUniqueId(String displayUniqueId);

  /**
   * For multi-display device, it maps a DeviceState to a FoldableState. By default, it returns
   * null.
   */
  public FoldableState getFoldableStateByDeviceState(DeviceState deviceState) {
    return null;
  }

  /** Configuration for devices with multiple displays. */
  public static final class MultiDisplayConfiguration extends DisplayConfiguration {
    public List<ComfortViewHal> allComfortViewHalsList;
    public Map<Integer, FoldableState> deviceStateMap;
    public ComfortViewHal innerComfortViewHal;
    public String innerDisplayUniqueId;
    public ComfortViewHal outerComfortViewHal;
    public String outerDisplayUniqueId;

    @Override
    public final List<ComfortViewHal> getAllComfortViewHalsList() {
      return allComfortViewHalsList;
    }

    @Override
    public final ComfortViewHal getComfortViewHalByUniqueId(String displayUniqueId) {
      // The outer ID is checked first, so if both IDs held the same string the outer HAL would be
      // returned and the inner one could never be reached.
      if (displayUniqueId.equals(outerDisplayUniqueId)) {
        return outerComfortViewHal;
      }
      if (displayUniqueId.equals(innerDisplayUniqueId)) {
        return innerComfortViewHal;
      }
      return null;
    }

    @Override
    public final FoldableState getFoldableStateByDeviceState(DeviceState deviceState) {
      // Keys are DeviceState.getIdentifier() values; an identifier absent from the map yields
      // null, matching the base-class default.
      return deviceStateMap.get(deviceState.getIdentifier());
    }
  }

  /** Configuration for devices with a single display. */
  public static final class SingleDisplayConfiguration extends DisplayConfiguration {
    public List<ComfortViewHal> allComfortViewHalsList;
    public ComfortViewHal displayComfortViewHal;
    public String displayUniqueId;

    @Override
    public final List<ComfortViewHal> getAllComfortViewHalsList() {
      return allComfortViewHalsList;
    }

    @Override
    public final ComfortViewHal getComfortViewHalByUniqueId(String displayUniqueId) {
      if (displayUniqueId.equals(this.displayUniqueId)) {
        return displayComfortViewHal;
      }
      return null;
    }
  }
}
