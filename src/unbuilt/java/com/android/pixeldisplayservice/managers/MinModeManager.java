/*
 * Switches the display HAL's min mode on or off and remembers the last state the HAL accepted, so
 * a repeated request with the same value skips the HAL call.
 */
package com.android.pixeldisplayservice.managers;

import android.os.RemoteException;
import android.util.Log;

import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.utils.DebugUtils;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

public final class MinModeManager {
    public IDisplay displayHalServer;
    /**
     * Null until the first successful setMinMode call, so the first request is never treated as a
     * no-change.
     */
    public Boolean isMinModeActive;
    public ListenerId minModeListenerId;
    public SettingsObserver settingsObserver;

    public final void setMinModeActive(boolean active) {
        IDisplay iDisplay = this.displayHalServer;
        // Without a HAL connection the request is dropped and no state changes.
        if (iDisplay == null) {
            Log.e("PixelDisplayManager", "displayHalServer is null");
            return;
        }
        if (Boolean.valueOf(active).equals(this.isMinModeActive)) {
            Log.w("PixelDisplayManager", "setMinModeActive, no change, skipping");
            return;
        }
        if (DebugUtils.isDebuggable) {
            Log.d("PixelDisplayManager", "setMinModeActive, active=" +  active);
        }
        try {
            iDisplay.setMinMode(active);
            // Recorded only after the HAL call returns, so a failed call leaves the old state and
            // the same request is tried again next time.
            this.isMinModeActive = active;
        } catch (Exception e) {
            if (e instanceof RemoteException ? true : e instanceof UnsupportedOperationException) {
                Log.e("PixelDisplayManager", "Failed to call setMinMode", e);
            } else {
                Log.e("PixelDisplayManager", "Failed to call setMinMode", e);
                // RemoteException is handled above, so only unchecked exceptions remain here
                throw (RuntimeException) e;
            }
        }
    }
}
