/*
 * Listener that ignores its Integer payload, looks up the observed display again and, if it still
 * exists, logs its state. It then fires the screen-on, HBM mode, brightness and display-changed
 * events in that order. When the display is gone, nothing is logged or fired.
 */
package com.android.pixeldisplayservice.observers;

import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.utils.Event;

public final class SingleDisplayObserverDisplayChangedListener implements Event.Listener {
    public SingleDisplayObserver owner;

    @Override
    public final void run(Object obj) {
        Display display;
        SingleDisplayObserver singleDisplayObserver = this.owner;
        // The value is only cast and never used; a payload that isn't an Integer throws
        // ClassCastException here.
        Integer num = (Integer) obj;
        display = singleDisplayObserver.getDisplay();
        if (display != null) {
            Log.i("PixelDisplayManager", "onDisplayChanged(" + display.getName() + ", " + display.getDisplayId() + ", "
                    + singleDisplayObserver.mUniqueId + "): screenOn=" + singleDisplayObserver.isScreenOn()
                    + ", hbmMode=" + singleDisplayObserver.getHbmMode() + ", br="
                    + singleDisplayObserver.getAdjustBrightness() + ", product=" + display.getDeviceProductInfo());
            // Each getter does a fresh display lookup, so a fired value can differ from the one
            // just logged if the display changes in between.
            singleDisplayObserver.mScreenOn.trigger(Boolean.valueOf(singleDisplayObserver.isScreenOn()));
            singleDisplayObserver.mHbmChanged.trigger(Integer.valueOf(singleDisplayObserver.getHbmMode()));
            singleDisplayObserver.mBrightnessChanged.trigger(Float.valueOf(singleDisplayObserver.getAdjustBrightness()));
            singleDisplayObserver.mDisplayChanged.trigger(Integer.valueOf(display.getDisplayId()));
        }
    }
}
