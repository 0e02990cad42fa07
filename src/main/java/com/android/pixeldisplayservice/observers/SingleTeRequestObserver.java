/*
 * Reacts to proximity sensor state reported by the display HAL by changing a display mode request.
 * start registers a callback with the HAL. Each reported state that differs from the cached flag
 * updates mUseSingleTeMode and asks DisplayModeManager for a mode by vsync, 120 while active and 0
 * otherwise, inside a trace section. dump prints the flag and then the manager's own dump.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.managers.DisplayModeManager;
import com.google.hardware.pixel.display.IDisplay;
import com.google.hardware.pixel.display.IDisplayProximitySensorCallback$Stub;

import java.io.PrintWriter;

public final class SingleTeRequestObserver {
    private static final String TAG = "PixelDisplayManager";

    final DisplayModeManager mDisplayModeManager;
    private final IDisplay mDisplayHalServer;

    /**
     * Last proximity state acted on; it starts false, so an initial inactive report changes
     * nothing.
     */
    boolean mUseSingleTeMode;

    public SingleTeRequestObserver(Context context, IDisplay displayHalServer, Display display) {
        mDisplayHalServer = displayHalServer;
        mDisplayModeManager = new DisplayModeManager(context, display);
        mUseSingleTeMode = false;
    }

    public void start() {
        // A RemoteException is only logged and not retried, so no callback is registered until
        // start is called again.
        try {
            mDisplayHalServer.registerProximitySensorStateChangeCallback(
                    new IDisplayProximitySensorCallback$Stub() {
                        @Override
                        public void onProximitySensorStateChanged(boolean active) {
                            // Repeated reports of the same state are ignored, so a mode request is
                            // made only when the state flips.
                            if (SingleTeRequestObserver.this.mUseSingleTeMode != active) {
                                Log.i(TAG, "RequestSingleTeMode: " + active);
                                // The counter records 1 or 0 so the requested state is visible in
                                // traces next to the section below.
                                Trace.setCounter("RequestSingleTeMode", active ? 1 : 0);
                                Trace.beginSection("RequestSingleTeMode");
                                SingleTeRequestObserver.this.mUseSingleTeMode = active;
                                if (SingleTeRequestObserver.this.mDisplayModeManager != null) {
                                    SingleTeRequestObserver.this.mDisplayModeManager.
                                            requestDisplayModeByVsync(
                                                    SingleTeRequestObserver.this.mUseSingleTeMode
                                                            ? 120 : 0);
                                }
                                Trace.endSection();
                            }
                        }

                        @Override
                        public String getInterfaceHash() {
                            return "2579a69d6fd020b9c61af66b2c9bb267629ebc6b";
                        }

                        @Override
                        public int getInterfaceVersion() {
                            return 17;
                        }
                    }
            );
        } catch (RemoteException e) {
            Log.e(TAG, "failed to register ProximitySensorStateChangeCallback", e);
        }
    }

    public void dump(final PrintWriter writer) {
        writer.println("SingleTeRequestObserver:");
        writer.println("  mUseSingleTeMode: " + mUseSingleTeMode);

        if (mDisplayModeManager != null) {
            mDisplayModeManager.dump(writer);
        }
    }
}
