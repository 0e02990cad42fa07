/*
 * Builds and owns the observers and managers for one display served by a display HAL instance,
 * sharing one SingleDisplayObserver, the ambient light sensor and the settings and config
 * observers among them. Optional parts are created only when a HAL query, a framework resource or
 * a support check says the feature exists, and are left null otherwise, so start(), stop() and
 * dump() check them first. start() brings up the display observer first and the stats logger near
 * the end. stop() stops the stats logger first, stops the observers after their managers, and
 * finishes with LbeSwitchManager.onDestroy().
 */
package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.observers.AmbientLbeObserver;
import com.android.pixeldisplayservice.observers.AmbientZonalAttCompObserver;
import com.android.pixeldisplayservice.observers.CameraObserver;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.GlobalDisplayObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.observers.SingleTeRequestObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;
import java.util.Optional;

/**
 * This class manages a single Pixel Display
 */
public class SinglePixelDisplay {
    private final DozeTypeManager mDozeTypeManager;
    /**
     * The lux predicate built below reads this field each time it runs, not when the predicate is
     * created.
     */
    private ZonalAttenuationCompensationManager mZonalAttenuationCompensationManager;
    private final LbeSwitchManager mLbeSwitchManager;
    private final IrcModeManager mIrcModeManager;
    private final CameraObserver mCameraObserver;
    private final AmbientLbeObserver mAmbientLbeObserver;
    private final AmbientZonalAttCompObserver mAmbientZonalAttCompObserver;
    private final SingleDisplayObserver mSingleDisplayObserver;
    private final SingleTeRequestObserver mSingleTeRequestObserver;
    private final OperationRateManager mOperationRateManager;
    private final ThermalCompensationManager mThermalCompensationManager;
    private final PulseWidthModulationManager mPulseWidthModulationManager;
    private final MinModeManager mMinModeManager;
    private SingleDisplayStatsLogger mStatsLogger;
    // Read by PixelDisplayManagerScreenContextRunnable, which checks the HAL version itself.
    public final IDisplay mHalService;
    /**
     * True exactly when a HAL instance was passed in.
     */
    public final boolean mScreenContextLoggingSupported;

    /**
     * Lux hysteresis for zonal attenuation compensation: entering needs at least 40000 lux,
     * leaving needs at most 30000, so lux between the two never triggers either way.
     */
    private float mZonalAttenuationCompensationLuxEnter = 40000f;
    private float mZonalAttenuationCompensationLuxExit = 30000f;

    public SinglePixelDisplay(Context context, Handler handler, String halServiceName,
            IDisplay displayHalServer, Display display, Sensor lightSensor,
            DeviceConfigObserver deviceConfigObserver,
            SkinThermObserver skinThermObserver, GlobalDisplayObserver globalDisplayObserver,
            SettingsObserver settingsObserver) {
        Log.i("PixelDisplayManager", "SinglePixelDisplay: " + displayHalServer + ", "
                + display + ", " + lightSensor);
        mHalService = displayHalServer;
        mScreenContextLoggingSupported = displayHalServer != null;

        mSingleDisplayObserver = new SingleDisplayObserver(context, globalDisplayObserver,
                display);

        mAmbientLbeObserver = new AmbientLbeObserver(context, handler, displayHalServer,
            lightSensor, 250, deviceConfigObserver, mSingleDisplayObserver);
        Log.i("PixelDisplayManager",
                "SinglePixelDisplay: isLbeSupported: " + mAmbientLbeObserver.isLbeSupported());

        mAmbientZonalAttCompObserver =
                new AmbientZonalAttCompObserver(
                        context,
                        handler,
                        250,
                        lightSensor,
                                lux -> {
                                    // Returns true when lux crosses the threshold away from the
                                    // current request state: while requested, 29000 triggers (<=
                                    // 30000); while not requested, 41000 triggers (>= 40000);
                                    // 35000 triggers neither.
                                    if (mZonalAttenuationCompensationManager
                                                    .getRequestZonalAttComp()
                                            && lux <= mZonalAttenuationCompensationLuxExit) {
                                        return true;
                                    }

                                    if (!mZonalAttenuationCompensationManager
                                                    .getRequestZonalAttComp()
                                            && lux >= mZonalAttenuationCompensationLuxEnter) {
                                        return true;
                                    }

                                    return false;
                                });

        // The camera observer exists only when the HAL reports LBE support; otherwise
        // LbeSwitchManager below receives null for it.
        if (AmbientLbeObserver.getLbeSupported(displayHalServer)) {
            mCameraObserver = new CameraObserver(context, handler);
        } else {
            mCameraObserver = null;
        }

        // When the HAL is null, or the call fails or is unsupported, no TE request observer is
        // made and start(), stop() and dump() skip it.
        if (isProximitySensorStateCallbackSupported(displayHalServer)) {
            mSingleTeRequestObserver = new SingleTeRequestObserver(context,
                    displayHalServer, display);
            Log.i("PixelDisplayManager", "proximity sensor state callback supported");
        } else {
            mSingleTeRequestObserver = null;
        }

        // Create the LbeSwitchManager after CameraObserver and SingleDisplayObserver
        // since it takes them
        mLbeSwitchManager = new LbeSwitchManager(context, displayHalServer, skinThermObserver,
                mCameraObserver, mSingleDisplayObserver, settingsObserver, mAmbientLbeObserver);

        // Built after the ambient zonal observer it takes, and assigned before the stats-logger
        // guard below checks it for null.
        mZonalAttenuationCompensationManager =
                new ZonalAttenuationCompensationManager(
                        context,
                        handler,
                        displayHalServer,
                        deviceConfigObserver,
                        mSingleDisplayObserver,
                        settingsObserver,
                        mAmbientZonalAttCompObserver);

        // framework boolean resource enabling the doze type feature
        if (context.getResources().getBoolean(17891676)) {
            // Without the framework flag the doze type manager stays null and is skipped in
            // start() and stop().
            mDozeTypeManager = new DozeTypeManager(context, displayHalServer, settingsObserver);
        } else {
            mDozeTypeManager = null;
        }

        mIrcModeManager = new IrcModeManager(context, handler, displayHalServer,
            mSingleDisplayObserver, 250, lightSensor);

        // Queried once; the result is also passed to the stats logger, which then queries the
        // operation rate in each sample.
        boolean operationRateSupported = isOperationRateSupported(displayHalServer);
        if (operationRateSupported) {
            mOperationRateManager = new OperationRateManager(context, displayHalServer,
                settingsObserver);
            Log.i("PixelDisplayManager", "Operation Rate feature supported");
        } else {
            mOperationRateManager = null;
        }

        // The manager is always constructed, then kept only if its isSupported() returns true;
        // otherwise the field is null.
        mThermalCompensationManager = Optional
                .of(new ThermalCompensationManager(
                        context, handler, deviceConfigObserver, skinThermObserver,
                        mSingleDisplayObserver))
                .filter(ThermalCompensationManager::isSupported)
                .orElse(null);

        // Support comes from the framework array resource, not from the HAL.
        if (isPwmSwitchSupported(context)) {
            mPulseWidthModulationManager = new PulseWidthModulationManager(displayHalServer,
                    settingsObserver);
        } else {
            mPulseWidthModulationManager = null;
        }

        mMinModeManager = new MinModeManager(displayHalServer, settingsObserver);

        // Any name other than "default" or "secondary" gives -1, e.g. "tertiary". That, or a null
        // context, handler, HAL, light sensor, settings observer or zonal manager, leaves the
        // stats logger null.
        int displayId = SingleDisplayStatsLogger.convertHalServiceNameToDisplayID(halServiceName);
        if (displayId < 0 || context == null || handler == null || displayHalServer == null ||
            lightSensor == null || settingsObserver == null || mZonalAttenuationCompensationManager == null) {
            Log.i("PixelDisplayManager", "cannot create SingleDisplayStatsLogger with hal service \"" +
                halServiceName + "\"");
            mStatsLogger = null;
        } else {
            // the DEFAULT_DISPLAY is main screen, ("default","secondary") are HAL service names
            mStatsLogger = new SingleDisplayStatsLogger(context, displayId, handler, displayHalServer,
                operationRateSupported, mSingleDisplayObserver, lightSensor,
                settingsObserver, mZonalAttenuationCompensationManager, mLbeSwitchManager, mIrcModeManager);
        }
    }

    /**
     * Start Observers and Managers
     */
    public void start() {
        // The shared display observer starts before the managers built on it; the stats logger
        // starts after the managers whose state it reads in each sample.
        mSingleDisplayObserver.startObserve();
        if (mCameraObserver != null) {
            mCameraObserver.startObserve();
        }
        mZonalAttenuationCompensationManager.start();
        mIrcModeManager.start();
        mLbeSwitchManager.start();
        if (mOperationRateManager != null) {
            mOperationRateManager.start();
        }
        if (mThermalCompensationManager != null) {
            mThermalCompensationManager.start();
        }
        if (mSingleTeRequestObserver != null) {
            mSingleTeRequestObserver.start();
        }
        if (mPulseWidthModulationManager != null) {
            mPulseWidthModulationManager.start();
        }
        if (mDozeTypeManager != null) {
            mDozeTypeManager.start();
        }
        if (mStatsLogger != null) {
            mStatsLogger.start();
        }
        if (mMinModeManager != null) {
            mMinModeManager.start();
        }
    }

    /**
     * Stop Observers and Managers
     */
    public void stop() {
        // The stats logger stops first, so its periodic task is removed before the managers it
        // reads from are stopped.
        if (mStatsLogger != null) {
            mStatsLogger.stop();
        }
        if (mThermalCompensationManager != null) {
            mThermalCompensationManager.stop();
        }
        if (mOperationRateManager != null) {
            mOperationRateManager.stop();
        }
        if (mPulseWidthModulationManager != null) {
            mPulseWidthModulationManager.stop();
        }
        if (mDozeTypeManager != null) {
            mDozeTypeManager.stop();
        }
        mZonalAttenuationCompensationManager.stop();
        mLbeSwitchManager.stop();
        mIrcModeManager.stop();
        // The two ambient observers are not started in start(); they are stopped here directly,
        // after the zonal and LBE managers that were given them.
        mAmbientZonalAttCompObserver.stopObserve();
        mAmbientLbeObserver.stopObserve();
        mSingleDisplayObserver.stopObserve();
        if (mCameraObserver != null) {
            mCameraObserver.stopObserve();
        }
        // The zonal manager is also disabled once every observer has stopped;
        // LbeSwitchManager.onDestroy() runs last.
        mZonalAttenuationCompensationManager.disable();
        if (mMinModeManager != null) {
            mMinModeManager.stop();
        }
        mLbeSwitchManager.onDestroy();
    }

    public void dump(PrintWriter writer) {
        // Each component writes its own section in a fixed order, and null components are skipped;
        // the stats logger section includes the last reported OPR event.
        if (mZonalAttenuationCompensationManager != null) {
            mZonalAttenuationCompensationManager.dump(writer);
        }
        if (mLbeSwitchManager != null) {
            mLbeSwitchManager.dump(writer);
        }
        if (mOperationRateManager != null) {
            mOperationRateManager.dump(writer);
        }
        if (mThermalCompensationManager != null) {
            mThermalCompensationManager.dump(writer);
        }
        if (mSingleTeRequestObserver != null) {
            mSingleTeRequestObserver.dump(writer);
        }
        if (mPulseWidthModulationManager != null) {
            mPulseWidthModulationManager.dump(writer);
        }
        if (mStatsLogger != null) {
            mStatsLogger.dump(writer);
        }
        if (mIrcModeManager != null) {
            mIrcModeManager.dump(writer);
        }
        if (mSingleDisplayObserver != null) {
            mSingleDisplayObserver.dump(writer);
        }
        if (mMinModeManager != null) {
            mMinModeManager.dump(writer);
        }
    }

    /**
     * Whether the display supports Operation Rate.
     *
     * @param displayHalServer Display HAL
     */
    private static boolean isOperationRateSupported(IDisplay displayHalServer) {
        // A null HAL means unsupported. A RemoteException or UnsupportedOperationException is
        // logged and also yields false, while any other exception reaches the constructor.
        if (displayHalServer == null) {
            return false;
        }

        boolean result = false;
        try {
            result = displayHalServer.isOperationRateSupported();
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.e("PixelDisplayManager", "Failed to call isOperationRateSupported", e);
        }

        return result;
    }

    /**
     * Whether the display supports ProximitySensorStateCallback.
     *
     * @param displayHalServer Display HAL
     */
    private static boolean isProximitySensorStateCallbackSupported(IDisplay displayHalServer) {
        // Same handling as isOperationRateSupported(): a null HAL, or a RemoteException or
        // UnsupportedOperationException from the call, gives false.
        if (displayHalServer == null) {
            return false;
        }

        boolean result = false;
        try {
            result = displayHalServer.isProximitySensorStateCallbackSupported();
        } catch (RemoteException | UnsupportedOperationException e) {
            Log.e("PixelDisplayManager", "Failed to call isProximitySensorStateCallbackSupported",
                    e);
        }

        return result;
    }

    /**
     * If multiple pwm states are supported, return true
     *
     * @param context Context
     */
    private static boolean isPwmSwitchSupported(Context context) {
        // Looks up the framework array resource by name at run time; getIdentifier() returns 0
        // when no such resource exists.
        final int opsArrayIdentifier =
                context.getResources().getIdentifier(
                        "config_availableEMValueOptions", "array", "android");
        if (opsArrayIdentifier == 0) {
            Log.e("PixelDisplayManager", "Failed to find availableEMValueOptions");
            return false;
        }

        // Two or more entries mean there is more than one option to switch between; one entry or
        // an empty array gives false.
        return context.getResources().getIntArray(opsArrayIdentifier).length >= 2;
    }
}
