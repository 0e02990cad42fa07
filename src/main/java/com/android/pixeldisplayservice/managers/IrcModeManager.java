package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.pixeldisplayservice.observers.AmbientIrcObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;

/**
 * Manages the IRC mode of the display HAL.
 * It enables or disables IRC mode based on ambient light, HBM state and the
 * minmode_active setting.
 */
public final class IrcModeManager {
    private static final String TAG = "PixelDisplayManager";

    private final IDisplay mDisplayHalServer;
    private final SingleDisplayObserver mDisplayObserver;
    private final AmbientIrcObserver mAmbientIrcObserver;
    final Context mContext;
    private final Handler mHandler;

    /**
     * A null id means that listener is not registered; start and stop use this to avoid adding or
     * removing it twice.
     */
    private ListenerId mUpdateIrcListenerId = null, mScreenOnListenerId = null;
    private ContentObserver mSettingsObserver;
    /**
     * This is static, so it is shared by every instance, and each new constructor overwrites it.
     */
    public static boolean mIrcModeSupported;
    // 1 for on, 0 for off
    public static byte mIrcMode;
    /** Tracks minmode_active from Settings.Global. */
    boolean mIsMinModeActive = false;

    /**
     * Constructor for IrcModeManager.
     *
     * @param context Application context.
     * @param handler Handler for asynchronous operations.
     * @param displayHalServer HAL interface for display commands.
     * @param displayObserver Observer for display state (e.g., screen on/off, HBM mode).
     * @param hbmSetting Value passed on to the AmbientIrcObserver.
     * @param lightSensor Ambient light sensor.
     */
    public IrcModeManager(Context context, Handler handler,
                          IDisplay displayHalServer,
                          SingleDisplayObserver displayObserver,
                          int hbmSetting,
                          Sensor lightSensor) {
        mDisplayHalServer = displayHalServer;
        mDisplayObserver = displayObserver;
        mContext = context;
        mHandler = handler;

        // The support probe really writes 0 to the HAL. IRC therefore starts off, which matches
        // the default of mIrcMode.
        mIrcModeSupported = checkIrcModeSupportInternal(displayHalServer);

        if (mIrcModeSupported) {
            // The ambient observer exists only when IRC is supported; everything else treats a
            // null observer as "feature off".
            mAmbientIrcObserver = new AmbientIrcObserver(context, handler, hbmSetting, lightSensor);
            return;
        }
        mAmbientIrcObserver = null;
    }

    /**
     * Starts the IrcModeManager.
     * It registers listeners for screen state changes, ambient light updates,
     * and settings changes, then evaluates the initial IRC state.
     */
    public void start() {
        if (!isIrcModeSupported()) {
            return;
        }
        Log.i(TAG, "IrcModeManager Start.");

        if (mAmbientIrcObserver != null) {
            if (mScreenOnListenerId == null) {
                mScreenOnListenerId = mDisplayObserver.addScreenOnListener(
                        mDisplayObserver.isScreenOn(), (screenOn) -> {
                            updateIrcSensorStatus();
                        });
            }

            // Listen to ambient light updates
            if (mUpdateIrcListenerId == null) {
                // The ambient listener is added before observing starts; updateIrcSensorStatus at
                // the end of start begins the sensor only if the screen is on.
                mUpdateIrcListenerId = mAmbientIrcObserver.addUpdateIrcListener(
                        (lux) -> {
                            updateIrcAmbientLight((Float) lux);
                        });
            }

            // Observe the minmode_active setting.
            if (mSettingsObserver == null) {
                mSettingsObserver =
                        new ContentObserver(mHandler) {
                            @Override
                            public void onChange(boolean selfChange) {
                                int val = Settings.Global.getInt(
                                        mContext.getContentResolver(),
                                        "minmode_active", 0);
                                // Any value other than 1, including the default 0 when the setting
                                // is missing, counts as inactive. The value is read at start and on
                                // each change.
                                mIsMinModeActive = (val == 1);
                            }
                        };
            }
            // This call is not guarded by the null check above it, so a second start registers the
            // same observer again.
            mContext.getContentResolver()
                    .registerContentObserver(
                            Settings.Global.getUriFor("minmode_active"),
                            /* notifyDescendants = */ false,
                            mSettingsObserver,
                            UserHandle.USER_ALL);
            mSettingsObserver.onChange(false);

            updateIrcSensorStatus();
        }
    }

    /**
     * Stops the IrcModeManager.
     * It unregisters all listeners and ensures IRC mode is turned off.
     */
    public void stop() {
        if (!isIrcModeSupported()) {
            return;
        }
        if (mAmbientIrcObserver != null) {
            mAmbientIrcObserver.stopObserve();
        }
        if (mScreenOnListenerId != null) {
            mDisplayObserver.removeScreenOnListener(mScreenOnListenerId);
            mScreenOnListenerId = null;
        }
        if (mUpdateIrcListenerId != null && mAmbientIrcObserver != null) {
            mAmbientIrcObserver.removeUpdateIrcListener(mUpdateIrcListenerId);
            mUpdateIrcListenerId = null;
        }

        // IRC is turned off before the settings observer is removed, so the panel is not left in
        // IRC mode after stop.
        if (mIrcMode == 1) {
            setIrcMode((byte) 0);
        }

        if (mSettingsObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
            mSettingsObserver = null;
        }
    }

    /**
     * Updates the status of the IRC ambient light sensor based on screen state.
     * Starts observing if the screen is on, stops and disables IRC otherwise.
     */
    private void updateIrcSensorStatus() {
        if (mAmbientIrcObserver == null || !isIrcModeSupported()) {
            return;
        }

        // When the screen turns off, IRC is forced off because no more light readings will arrive
        // to clear it.
        if (mDisplayObserver.isScreenOn()) {
            mAmbientIrcObserver.startObserve();
        } else {
            mAmbientIrcObserver.stopObserve();
            if (mIrcMode != 0) {
                setIrcMode((byte) 0);
            }
        }
    }

    /**
     * Handles updates from the ambient light sensor for IRC and sets the IRC mode.
     * @param lux The ambient light level in lux.
     */
    public void updateIrcAmbientLight(float lux) {
        // The rounded lux is checked; readings below 0.5 lux round to 0 and are ignored, so the
        // mode stays as it was.
        int roundedLux = Math.round(lux);
        if (roundedLux <= 0) {
            Log.e(TAG, "Lux invalidated");
            return;
        }

        // Enable IRC only when:
        //   - lux > 10 000
        //   - HBM mode is active
        //   - minmode is not active
        byte mode = (roundedLux > 10000 && mDisplayObserver.getHbmMode() != 0 &&
                 !mIsMinModeActive)
                ? (byte) 1
                : (byte) 0;
        setIrcMode(mode);
    }

    /**
     * Sets the IRC mode via the HAL interface (setIrcMode).
     * Updates the local mIrcMode state if the new mode is different.
     *
     * @param ircMode 1 to enable IRC, 0 to disable.
     */
    private void setIrcMode(byte ircMode) {
        // Only changes are sent, so repeated readings do not call the HAL again.
        if (ircMode != mIrcMode) {
            if (mDisplayHalServer != null) {
                try {
                    mDisplayHalServer.setIrcMode(ircMode);
                    // The local state changes only when the HAL takes the mode, so a failed write
                    // is retried on the next reading.
                    mIrcMode = ircMode;

                    Log.d(TAG, " setIrcMode to " + ircMode);
                } catch (RemoteException | UnsupportedOperationException e) {
                    Log.e(TAG, "Failed to call setIrcAmbientLight", e);
                }
            }
        }
    }

    /**
     * Checks if IRC mode is supported by the HAL.
     * This method is called during initialization to set mIrcModeSupported.
     * It attempts an initial setIrcMode command.
     * @param displayHalServer HAL interface for display commands.
     * @return True if IRC is supported, false otherwise.
     */
    private boolean checkIrcModeSupportInternal(IDisplay displayHalServer) {
        if (displayHalServer == null) return false;
        try {
            // Attempt an initial set. If this succeeds, IRC is supported.
            displayHalServer.setIrcMode((byte) 0); // Attempt to turn off
            // Success on this single call is treated as full support. Any RemoteException, even a
            // passing one, turns IRC off for this instance.
            return true;
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.w(TAG, "IDisplay.setIrcMode is not supported or failed during initial check");
            return false;
        }
    }

    /**
     * Returns whether IRC mode is supported on this device.
     * @return True if IRC is supported, false otherwise.
     */
    public boolean isIrcModeSupported() {
        return mIrcModeSupported;
    }

    /**
     * Dumps the current state of the IrcModeManager for debugging.
     * @param pw The print writer to output to.
     */
    public void dump(PrintWriter pw) {
        pw.println("IrcModeManager:");
        pw.println("  mIsSetIrcSupported: " + mIrcModeSupported);
        pw.println("  mIrcMode: " + mIrcMode);
        pw.println("  mIsMinModeActive: " + mIsMinModeActive);
        if (mAmbientIrcObserver != null) {
            mAmbientIrcObserver.dump(pw);
        }
    }
}
