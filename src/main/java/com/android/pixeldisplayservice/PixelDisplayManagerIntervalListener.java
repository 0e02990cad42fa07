/*
 * Logs an interval value received from an event, and the variant picks the message. The value is
 * only logged here and is never stored or applied.
 */
package com.android.pixeldisplayservice;

import android.util.Log;

import com.android.pixeldisplayservice.utils.Event;

public final class PixelDisplayManagerIntervalListener implements Event.Listener {
    // 0 logs the interval time, any other value logs the descend interval time
    public final byte variant;

    /**
     * The variant is fixed at construction, so one listener only ever logs one of the two
     * messages.
     */
    public PixelDisplayManagerIntervalListener(byte b) {
        this.variant = b;
    }

    @Override
    public final void run(Object value) {
        // A null value is logged as "null", and any value that is not an Integer throws
        // ClassCastException at this cast.
        Integer interval = (Integer) value;
        switch (this.variant) {
            case 0:
                Log.i("PixelDisplayManager", "Set ZonalAttenuationCompensationManager interval time to " + interval);
                return;
            default:
                Log.i("PixelDisplayManager", "Set ZonalAttenuationCompensationManager descend interval time to " + interval);
                return;
        }
    }
}
