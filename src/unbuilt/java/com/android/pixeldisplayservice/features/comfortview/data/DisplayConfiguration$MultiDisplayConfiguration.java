/*
 * Display configuration for a device with an outer and an inner display. Each display's unique id
 * resolves to its own HAL, and device state identifiers resolve to a FoldableState through a map.
 * All fields are public and must be filled in before any getter is called, since the lookups
 * dereference them.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import android.hardware.devicestate.DeviceState;

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal;

import java.util.List;
import java.util.Map;

public final class DisplayConfiguration$MultiDisplayConfiguration extends DisplayConfiguration {
    public ComfortViewHal innerComfortViewHal;
    public String innerDisplayUniqueId;
    public List<ComfortViewHal> allComfortViewHalsList;
    public ComfortViewHal outerComfortViewHal;
    public String outerDisplayUniqueId;
    public Map<Integer, FoldableState> deviceStateMap;

    @Override // com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration
    public final List<ComfortViewHal> getAllComfortViewHalsList() {
        return this.allComfortViewHalsList;
    }

    @Override // com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration
    public final FoldableState getFoldableStateByDeviceState(DeviceState deviceState) {
        // The identifier is boxed to an Integer key, and an identifier with no entry yields null
        // rather than a default state.
        return this.deviceStateMap.get(Integer.valueOf(deviceState.getIdentifier()));
    }

    @Override // com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration
    public final ComfortViewHal getComfortViewHalByUniqueId(String uniqueId) {
        // uniqueId must be non-null or equals throws; the outer id is tested first, so if both ids
        // were the same string the outer HAL would win.
        if (uniqueId.equals(this.outerDisplayUniqueId)) {
            return this.outerComfortViewHal;
        }
        if (uniqueId.equals(this.innerDisplayUniqueId)) {
            return this.innerComfortViewHal;
        }
        // A unique id that matches neither display gives null, which callers must handle.
        return null;
    }
}
