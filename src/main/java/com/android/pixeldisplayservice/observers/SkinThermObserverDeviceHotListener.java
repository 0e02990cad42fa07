/*
 * Passes a Temperature payload unchanged to the owner's mDeviceHot event; any other payload type
 * throws ClassCastException.
 */
package com.android.pixeldisplayservice.observers;

import android.os.Temperature;

import com.android.pixeldisplayservice.utils.Event;

public final class SkinThermObserverDeviceHotListener implements Event.Listener {
    public SkinThermObserver owner;

    @Override
    public final void run(Object obj) {
        this.owner.mDeviceHot.trigger((Temperature) obj);
    }
}
