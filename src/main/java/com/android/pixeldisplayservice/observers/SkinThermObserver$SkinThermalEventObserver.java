/*
 * Thermal listener that hands every throttling notification's Temperature to mDeviceHot, with no
 * filtering by type or severity.
 */
package com.android.pixeldisplayservice.observers;

import android.os.IThermalEventListener;
import android.os.Temperature;

import com.android.pixeldisplayservice.utils.Event;

public final class SkinThermObserver$SkinThermalEventObserver extends IThermalEventListener.Stub {
    public Event mDeviceHot;

    @Override
    public final void notifyThrottling(Temperature temperature) {
        this.mDeviceHot.trigger(temperature);
    }
}
