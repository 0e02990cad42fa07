package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.PowerManager;

import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Observes global displays changes events.
 */
public final class GlobalDisplayObserver implements DisplayManager.DisplayListener {
    /**
     * Public and never assigned in this class; it starts out null.
     */
    public ArrayList mResolutionWidthArrayList = null;


    private final DisplayManager mDisplayManager;
    private final PowerManager mPowerManager;
    private final Handler mHandler;
    private final Event mDisplayChanged = new Event();
    private boolean mStarted;

    public GlobalDisplayObserver(Context context, Handler handler) {
        mPowerManager = context.getSystemService(PowerManager.class);
        mDisplayManager = context.getSystemService(DisplayManager.class);
        mHandler = handler;
    }

    /**
     * Starts observing global display hardware changes.
     */
    public void startObserve() {
        // mStarted keeps the listener from being registered twice and makes stop a no-op when not
        // started.
        if (!mStarted) {
            mStarted = true;
            // Callbacks are delivered on mHandler; the third argument is an event mask passed to
            // DisplayManager.
            mDisplayManager.registerDisplayListener(this, mHandler, 39L);
        }
    }

    /**
     * Stops observing global display hardware changes.
     */
    public void stopObserve() {
        if (mStarted) {
            mStarted = false;
            mDisplayManager.unregisterDisplayListener(this);
        }
    }

    /**
     * Dumps the observer current status.
     */
    public void dump(PrintWriter pw) {
        pw.println("  DisplayObserver:");
        pw.println("    mStarted:" + mStarted);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // The listener receives the id of the changed display.
        mDisplayChanged.trigger(displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    /**
     * Adds a listener to be fired when any display hardware information changes.
     *
     * @param listener to be fired
     */
    public ListenerId addListener(Event.Listener listener) {
        return mDisplayChanged.addListener(listener);
    }

    /**
     * Removes previously registered listener.
     *
     * @param id of listener to remove
     */
    public void removeListener(ListenerId id) {
        mDisplayChanged.removeListener(id);
    }
}
