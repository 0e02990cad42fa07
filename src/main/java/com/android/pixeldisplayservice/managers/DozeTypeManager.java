package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

/**
 * Manages the MP Doze type setting of the display HAL.
 */
public final class DozeTypeManager {
    private static final String TAG = "PixelDisplayManager";

    private final Context mContext;
    private final IDisplay mDisplayHalServer;
    private final SettingsObserver mSettingsObserver;
    // Handles callback to enable or disable MP Doze type.
    private ListenerId mDozeTypeListenerId = null;

    /**
     * Constructor for DozeTypeManager.
     * @param context The application context.
     * @param displayHalServer The HAL interface for display commands.
     * @param settingsObserver Observer for system settings changes.
     */
    public DozeTypeManager(Context context, IDisplay displayHalServer,
                              SettingsObserver settingsObserver) {
        mContext = context;
        mDisplayHalServer = displayHalServer;
        mSettingsObserver = settingsObserver;
    }

    /**
     * Starts the DozeTypeManager.
     * It applies the current MP Doze setting and registers a listener to observe changes.
     */
    public void start() {
        boolean mpDozeEnabled = mSettingsObserver.isMpDozeEnabled();
        enableMpDozeType(mpDozeEnabled);

        // The guard stops a second listener from being added if start runs twice.
        if (mDozeTypeListenerId == null) {
            // The current value is passed in as the starting state. Later changes are pushed
            // straight to the HAL through the lambda.
            mDozeTypeListenerId = mSettingsObserver.addDozeTypeListener(
                    mpDozeEnabled,
                    enabledVal -> enableMpDozeType((Boolean) enabledVal));
        }
    }

    /**
     * Stops the DozeTypeManager.
     * It unregisters any listeners.
     */
    public void stop() {
        // Stop does not reset the HAL doze type; it only detaches the listener, so the last value
        // sent stays in effect.
        if (mDozeTypeListenerId != null) {
            mSettingsObserver.removeDozeTypeListener(mDozeTypeListenerId);
            mDozeTypeListenerId = null;
        }
    }

    /**
     * Enables or disables the MP Doze type.
     * This sends a command to the HAL server.
     *
     * @param enable True to enable MP Doze, false to disable.
     */
    public void enableMpDozeType(boolean enable) {
        // With no HAL, enable does nothing. A failed call is only logged and nothing is retried.
        if (mDisplayHalServer == null) return;

        Log.d(TAG, "enableMpDozeType: " + enable);

        try {
            // The HAL takes 1 for MP doze on and 0 for off.
            mDisplayHalServer.setDozeType(enable ? (byte) 1 : (byte) 0);
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.e(TAG, "Failed to call enableMpDozeType", e);
        }
    }
}
