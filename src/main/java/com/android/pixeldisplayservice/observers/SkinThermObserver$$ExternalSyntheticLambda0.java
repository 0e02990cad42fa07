/*
 * Passes a Temperature payload unchanged to the owner's mDeviceHot event; any other payload type
 * throws ClassCastException.
 */
package com.android.pixeldisplayservice.observers;

import android.os.Temperature;

import com.android.pixeldisplayservice.utils.Event;

public final class SkinThermObserver$$ExternalSyntheticLambda0 implements Event.Listener {
    public SkinThermObserver f$0;

    @Override
    public final void run(Object obj) {
        this.f$0.mDeviceHot.trigger((Temperature) obj);
    }
}
