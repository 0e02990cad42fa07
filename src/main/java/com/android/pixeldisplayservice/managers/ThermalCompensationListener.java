/*
 * Turns event callbacks into ThermalCompensationManager.update() calls; classId picks a Boolean or
 * Float cast, but the value is never used, so every event re-evaluates the overlay.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event;

public final class ThermalCompensationListener implements Event.Listener {

    private final byte classId;
    /**
     * Must be set before the first event, since run() calls it directly.
     */
    public ThermalCompensationManager manager;
    public ThermalCompensationListener(byte id) {
        classId = id;
    }

    @Override
    public final void run(Object x) {
        switch (classId) {
            // Booleans
            case 0:
            default: {
                Boolean b = (Boolean) x;
                manager.update();
                return;
            }

            // Floats
            case 1: {
                Float f = (Float) x;
                manager.update();
                return;
            }
        }
    }
}
