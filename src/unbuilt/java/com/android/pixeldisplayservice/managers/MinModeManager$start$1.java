/*
 * Bridges an event to MinModeManager by unboxing the payload as a Boolean and passing it to
 * setMinModeActive, so the payload must be a non-null Boolean.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event$Listener;

public final class MinModeManager$start$1 implements Event$Listener {
    public MinModeManager minModeManager;

    @Override
    public final void run(Object obj) {
        MinModeManager minModeManager = this.minModeManager;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        minModeManager.setMinModeActive(booleanValue);
    }
}
