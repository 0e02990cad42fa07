/*
 * Reports the proximity sensor state that the display HAL pushes through a registered callback
 * binder. Each callback records a trace counter and section, fires mSensorActive with the new
 * Boolean, and caches it in mActive so it can be polled through isSensorActive. No state arrives
 * until startObserve has registered the callback with the HAL server.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.managers.DisplayModeManager;
import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;
import com.google.hardware.pixel.display.IDisplayProximitySensorCallback$Stub;

import java.io.PrintWriter;

/**
 * Proximity sensor state observer monitors the state change through HAL callback
 * and notifies listeners.
 */
public final class ProximitySensorStateObserver {
    private final IDisplay mDisplayHalServer;

    // Fire event when proximity sensor state changed from PDS callback.
    // Value is a Boolean where true means proximity active.
    Event mSensorActive;

    // Flag to indicate if proximity sensor is active.
    boolean mActive;

    // Mode manager that ProximitySensorStateObserverCallback requests display modes through.
    DisplayModeManager mDisplayModeManager;

    /**
     * Only the HAL server is kept; the context and display arguments are not stored.
     */
    public ProximitySensorStateObserver(
            Context unusedContext, IDisplay server, Display unusedDisplay) {
        mSensorActive = new Event();
        mDisplayHalServer = server;
        mActive = false;
    }

    /**
     * False until the HAL reports a change, and it stays false if registration failed.
     */
    public boolean isSensorActive() {
        return mActive;
    }

    public void startObserve() {
        try {
            mDisplayHalServer.registerProximitySensorStateChangeCallback(
                    new IDisplayProximitySensorCallback$Stub() {
                        @Override
                        public void onProximitySensorStateChanged(boolean active) {
                            // The counter records 1 for active and 0 for inactive, so the state
                            // shows as a trace track next to the section.
                            Trace.setCounter("proximitySensorState(PDS)", active ? 1L : 0L);
                            Trace.beginSection("onProximitySensorStateChanged(PDS)");
                            Log.i("PixelDisplayManager", "onProximitySensorStateChanged: " + active);
                            mSensorActive.trigger(Boolean.valueOf(active));
                            // This is assigned after the event fires, so isSensorActive reports
                            // the new state only once trigger has returned.
                            mActive = active;
                            Trace.endSection();
                        }

                        @Override
                        public String getInterfaceHash() {
                            return "56472c1ed51da797b7f5177b7405ea81e3a435a4";
                        }

                        @Override
                        public int getInterfaceVersion() {
                            return 15;
                        }
                    });
        } catch (RemoteException e) {
            // A failed registration is only logged: the observer stays inactive and no events
            // fire.
            Log.e("PixelDisplayManager", "failed to register ProximitySensorStateChangeCallback", e);
        }
    }

    /**
     * The initial value is passed through to the Event unchanged and is not compared with mActive.
     */
    public ListenerId addProximitySensorStateListener(Boolean initial, Event.Listener listener) {
        return mSensorActive.addListener(listener, initial);
    }

    public void removeProximitySensorStateListener(ListenerId id) {
        mSensorActive.removeListener(id);
    }

    public void dump(PrintWriter pw) {
        pw.println("ProximitySensorStateObserver:");
        pw.println("  mActive: " + mActive);
    }
}
