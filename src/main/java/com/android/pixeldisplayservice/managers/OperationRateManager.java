/*
 * Pushes the peak refresh rate and low power mode from system settings to the display HAL. start()
 * applies both current values, then registers listeners so later settings changes are forwarded.
 * stop() removes the listeners and resets the cached rate to 0. Each HAL call is skipped when no
 * HAL is present, and HAL failures are only logged.
 */
package com.android.pixeldisplayservice.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;

public final class OperationRateManager {
    private static final String TAG = "PixelDisplayManager";

    // IDisplay HAL interface pointer
    private final IDisplay mDisplayHalServer;

    private final Context mContext;

    private final SettingsObserver mSettingsObserver;

    // Refresh rate
    private int mPeakRefreshRate = 0;
    /**
     * The 60 initializer is replaced in the constructor by the resource value, which becomes the
     * fallback when the setting is absent.
     */
    private float mDefaultPeakRefreshRate = 60.0f;

    private ListenerId mLowPowerModeListenerId = null;
    private ListenerId mSmoothDisplayListenerId = null;

    public OperationRateManager(Context context, IDisplay displayHalServer,
            SettingsObserver settingsObserver) {
        mContext = context;
        mDisplayHalServer = displayHalServer;
        mSettingsObserver = settingsObserver;
        // Framework integer resource holding the default peak refresh rate
        mDefaultPeakRefreshRate = mContext.getResources().getInteger(17694836);
    }


    /**
     * Applies both values before registering, so the HAL matches the settings even if no change
     * event ever fires.
     */
    public void start() {
        //update refresh rate
        updatePeakRefreshRate();

        //set low power mode
        boolean lowPowerModeEnabled = mSettingsObserver.isLowPowerMode();
        setLowPowerMode(lowPowerModeEnabled);

        //low power mode change listener
        if (mLowPowerModeListenerId == null) {
            // The value just applied is handed to the listener as its starting value.
            mLowPowerModeListenerId = mSettingsObserver.addLowPowerModeListener(
                    lowPowerModeEnabled,
                    enabled -> setLowPowerMode((boolean) enabled));
        }

        //update refresh rate listener
        if (mSmoothDisplayListenerId == null) {
            // Any smooth-display change rereads the peak rate from settings instead of using the
            // callback argument.
            mSmoothDisplayListenerId = mSettingsObserver.addSmoothDisplayListener(
                    uri -> updatePeakRefreshRate());
        }
    }

    public void stop() {
        //remove refresh rate listener
        if (mSmoothDisplayListenerId != null) {
            mSettingsObserver.removeSmoothDisplayListener(mSmoothDisplayListenerId);
            mSmoothDisplayListenerId = null;
        }

        //remove low power mode listener
        if (mLowPowerModeListenerId != null) {
            mSettingsObserver.removeLowPowerModeListener(mLowPowerModeListenerId);
            mLowPowerModeListenerId = null;
        }
        // Zero shows in dump that no rate is currently applied.
        mPeakRefreshRate = 0;
    }

    // Read refresh rate from settings and update HAL
    public void updatePeakRefreshRate() {
        // Without a HAL nothing is read, so mPeakRefreshRate keeps its previous value.
        if (mDisplayHalServer == null) {
            return;
        }

        ContentResolver cr = mContext.getContentResolver();
        // Reads the float setting for the resolver's user and rounds it, so 59.94 becomes 60 and
        // 90.0 becomes 90. An absent setting yields the resource default.
        mPeakRefreshRate = Math.round(Settings.System.getFloatForUser(
                cr, "peak_refresh_rate",
                mDefaultPeakRefreshRate, cr.getUserId()));
        Log.i(TAG, "updatePeakRefreshRate, rate=" + mPeakRefreshRate);
        try {
            mDisplayHalServer.setPeakRefreshRate(mPeakRefreshRate);
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.e(TAG, "Failed to call setPeakRefreshRate", e);
        }
    }

    /**
     * Forwards the flag on every call, with no comparison against the previous value.
     */
    public void setLowPowerMode(boolean enabled) {
        if (mDisplayHalServer == null) {
            return;
        }
        Log.i(TAG, "setLowPowerMode, enabled=" + enabled);
        try {
            mDisplayHalServer.setLowPowerMode(enabled);
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.e(TAG, "Failed to call setLowPowerMode", e);
        }
    }

    /**
     * Only the cached peak rate is printed; low power mode is not stored here.
     */
    public void dump(PrintWriter pw) {
        pw.println("panelManager:");
        pw.println("  mPeakRefreshRate= " + mPeakRefreshRate);
    }
}
