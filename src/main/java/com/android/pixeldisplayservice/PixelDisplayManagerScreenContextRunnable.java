/*
 * Pushes one screen context logging flag to every per-display HAL service the owner tracks.
 * Displays that lack support or a service are skipped.
 */
package com.android.pixeldisplayservice;

import android.os.RemoteException;
import android.util.Log;

import com.android.pixeldisplayservice.managers.SinglePixelDisplay;
import com.google.hardware.pixel.display.IDisplay;

import java.util.Iterator;

public final class PixelDisplayManagerScreenContextRunnable implements Runnable {
    public PixelDisplayManager owner;
    public boolean enabled;

    @Override
    public final void run() {
        PixelDisplayManager pixelDisplayManager = this.owner;
        // The same flag is sent to every display, and turning logging off goes through the same
        // path as turning it on.
        boolean loggingEnabled = this.enabled;
        Iterator<SinglePixelDisplay> it = pixelDisplayManager.mSinglePixelDisplays.iterator();
        while (it.hasNext()) {
            SinglePixelDisplay singlePixelDisplay = it.next();
            IDisplay service = singlePixelDisplay.mHalService;
            // Displays that have no bound HAL service, or no logging support, are skipped without
            // any log.
            if (singlePixelDisplay.mScreenContextLoggingSupported && service != null) {
                try {
                    // Only HAL interface version 22 and newer supports screen context logging
                    if (service.getInterfaceVersion() >= 22) {
                        service.setScreenContextLoggingEnabled(loggingEnabled);
                    }
                } catch (RemoteException | UnsupportedOperationException e) {
                    // Failures are caught per display, so a failing service is logged and the loop
                    // moves on to the next display.
                    Log.e("PixelDisplayManager", "Failed to call setScreenContextLoggingEnabled", e);
                }
            }
        }
    }
}
