/*
 * Binder callback the thermal service calls; each throttling Temperature is passed unchanged
 * through mDeviceHot, which SkinThermObserver forwards to its own listeners.
 */
package com.android.pixeldisplayservice.observers;

import android.os.IThermalEventListener;
import android.os.Temperature;

import com.android.pixeldisplayservice.utils.Event;

/**
 * 温度监听器
 */
final class SkinThermalEventObserver extends IThermalEventListener.Stub {
    final SkinThermObserver observer;
    public final Event mDeviceHot = new Event();

    SkinThermalEventObserver(SkinThermObserver skinThermObserver) {
        this.observer = skinThermObserver;
    }

    @Override
    public void notifyThrottling(Temperature t) {
        mDeviceHot.trigger(t);
    }
}
