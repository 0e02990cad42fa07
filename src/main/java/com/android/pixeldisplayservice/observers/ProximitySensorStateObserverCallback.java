/*
 * Binder callback stub that receives proximity state from the display HAL, records it in the
 * owning observer, and requests a display mode through that observer's DisplayModeManager.
 */
package com.android.pixeldisplayservice.observers;

import android.os.Trace;
import android.util.Log;

import com.google.hardware.pixel.display.IDisplayProximitySensorCallback$Stub;

class ProximitySensorStateObserverCallback extends IDisplayProximitySensorCallback$Stub {
    final ProximitySensorStateObserver observer;

    ProximitySensorStateObserverCallback(ProximitySensorStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onProximitySensorStateChanged(boolean active) {
        // The trace counter records 1 for active and 0 for inactive, and the section below spans
        // the whole handling.
        Trace.setCounter("proximitySensorState(PDS)", active ? 1 : 0);
        Trace.beginSection("onProximitySensorStateChanged(PDS)");
        Log.i("PixelDisplayManager", "onProximitySensorStateChanged: " + active);
        this.observer.mActive = active;
        if (this.observer.mDisplayModeManager != null) {
            // An active state requests a mode by a vsync of 120; an inactive state passes 0.
            this.observer.mDisplayModeManager.requestDisplayModeByVsync(
                    this.observer.mActive ? 120 : 0);
        }
        Trace.endSection();
    }

    @Override
    public String getInterfaceHash() {
        return "07cab8b806b3d8107140ec635c347c41561b014a";
    }

    @Override
    public int getInterfaceVersion() {
        return 13;
    }
}
