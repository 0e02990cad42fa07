/*
 * Sends a PWM mode to the IDisplay HAL and records it in mPwmMode only after the HAL accepts it.
 */
package com.android.pixeldisplayservice.managers;

import android.os.RemoteException;
import android.util.Log;

import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.utils.DebugUtils;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

public final class PulseWidthModulationManager {
    private static final String LOG_TAG = "PixelDisplayManager";

    public SettingsObserver mSettingsObserver;
    public IDisplay mDisplayHalServer;
    public byte mPwmMode;
    public ListenerId mPwmModeListenerId;

    public final void setPwmMode(byte mode) {
        if (DebugUtils.isDebuggable) {
            Log.d(LOG_TAG, "setPwmMode, mode=" + ((int) mode));
        }
        // With no HAL connected the call is a no-op, and mPwmMode keeps its previous value.
        if (mDisplayHalServer == null) {
            return;
        }
        try {
            mDisplayHalServer.setPwmMode(mode);
            mPwmMode = mode;
        } catch (Exception e) {
            // RemoteException and UnsupportedOperationException are logged and swallowed. Any
            // other exception is logged and then rethrown to the caller.
            if (e instanceof RemoteException || e instanceof UnsupportedOperationException) {
                Log.e(LOG_TAG, "Failed to call setPwmMode", e);
            } else {
                Log.e(LOG_TAG, "Failed to call setPwmMode", e);
                throw (RuntimeException) e;
            }
        }
    }
}
