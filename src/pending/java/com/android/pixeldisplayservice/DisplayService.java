/*
 * Hosts the display-tuning manager in an Android service. onCreate builds a PixelDisplayManager on
 * its own HandlerThread and registers the broadcast receivers; the first onStartCommand then wires
 * the DeviceConfig properties and, when enabled, posts the start task. Every later action (user
 * switch, brightness user change, debug reset) becomes a runnable that carries its arguments and
 * is posted to the manager's handler, so manager work runs in queue order on one background
 * thread. Receivers run on the main-thread handler and reach the manager through
 * mPixelDisplayManager, which must be set before any receiver is registered. dump walks the
 * manager, its observers and each SinglePixelDisplay to print their state.
 */
package com.android.pixeldisplayservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.DeviceConfig;
import android.provider.Settings;
import android.util.Log;

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewMode;
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManager;
import com.android.pixeldisplayservice.filter.AmbientFilter;
import com.android.pixeldisplayservice.managers.DisplayModeManager;
import com.android.pixeldisplayservice.managers.IrcModeManager;
import com.android.pixeldisplayservice.managers.LbeSwitchManager;
import com.android.pixeldisplayservice.managers.MinModeManager;
import com.android.pixeldisplayservice.managers.OperationRateManager;
import com.android.pixeldisplayservice.managers.PulseWidthModulationManager;
import com.android.pixeldisplayservice.managers.SingleDisplayStatsLogger;
import com.android.pixeldisplayservice.managers.SinglePixelDisplay;
import com.android.pixeldisplayservice.managers.ThermalCompensationManager;
import com.android.pixeldisplayservice.managers.ZonalAttenuationCompensationManager;
import com.android.pixeldisplayservice.observers.AmbientIrcObserver;
import com.android.pixeldisplayservice.observers.AmbientLightObserver;
import com.android.pixeldisplayservice.observers.CameraObserver;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.DisplayModeRequestObserver;
import com.android.pixeldisplayservice.observers.GlobalDisplayObserver;
import com.android.pixeldisplayservice.observers.ScreenOprObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver$$ExternalSyntheticLambda2;
import com.android.pixeldisplayservice.observers.SingleTeRequestObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.android.pixeldisplayservice.utils.DebugUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.invoke.VarHandle;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started, not bound, service that holds no display logic of its own and only forwards events to
 * PixelDisplayManager.
 */
public class DisplayService extends Service {
    private static final boolean DEBUG = false;
    private static final String TAG = "DisplayModesMonitor";
    /**
     * Broadcast action the brightness receiver listens for; DisplayReceiver compares incoming
     * intents against this same constant.
     */
    public static final String ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION = "android.display.action.SCREEN_BRIGHTNESS_USER_CHANGE_ACTION";

    /**
     * Created with no looper argument, so it uses the looper of the thread constructing the
     * service, normally the main thread; all three receivers deliver onReceive through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set only when the debug intent feature is on, so it can still be null in onDestroy.
     */
    private BroadcastReceiver mDebugCommandsReceiver;

    /**
     * Assigned once in onCreate and read by the receivers and onStartCommand without null checks,
     * so those paths rely on onCreate having run first.
     */
    PixelDisplayManager mPixelDisplayManager;

    private BroadcastReceiver mScreenBrightnessUserChangeReceiver;

    private BroadcastReceiver mUserSwitchedReceiver;

    /**
     * Called from the user-switch receiver on the main thread; it never changes manager state
     * directly but hands the user id over to the manager thread.
     */
    final void onSwitchUser(int userId) {
        PixelDisplayManager pixelDisplayManager = mPixelDisplayManager;
        Handler handler = pixelDisplayManager.mHandler;
        PixelDisplayManager$$ExternalSyntheticLambda4 switchUser = new PixelDisplayManager$$ExternalSyntheticLambda4();
        switchUser.f$0 = pixelDisplayManager;
        switchUser.f$1 = userId;
        // The fence keeps the two field writes above ahead of the handler publishing the object,
        // so the background thread never sees the runnable with unset fields.
        VarHandle.storeStoreFence();
        // Posting serializes the switch with all other manager work queued on the same handler, in
        // arrival order.
        handler.post(switchUser);
    }

    private void registerDebugCommandsReceiver() {
        IntentFilter debugCommandFilter = new IntentFilter();
        debugCommandFilter.addAction("com.android.pixeldisplayservice.DEBUG_COMMAND");
        // Receiver id 1 selects the debug-command branch in DisplayReceiver.onReceive.
        mDebugCommandsReceiver = new DisplayReceiver(this, (byte) 1);
        // Only senders holding DEVICE_POWER can deliver this action; RECEIVER_EXPORTED lets
        // senders outside this app reach it if they hold that permission.
        registerReceiver(mDebugCommandsReceiver, debugCommandFilter,
                "android.permission.DEVICE_POWER", mHandler, Context.RECEIVER_EXPORTED);
    }

    private void registerScreenBrightnessUserChangeReceiver() {
        IntentFilter userChangeFilter = new IntentFilter();
        userChangeFilter.addAction(ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION);
        // Receiver id 2 falls into DisplayReceiver's default branch, which handles the brightness
        // user-change action.
        mScreenBrightnessUserChangeReceiver = new DisplayReceiver(this, (byte) 2);
        registerReceiver(mScreenBrightnessUserChangeReceiver, 
                userChangeFilter, "android.permission.DEVICE_POWER", mHandler, Context.RECEIVER_EXPORTED);
    }

    private void registerUserSwitchEvent() {
        IntentFilter userSwitchedFilter = new IntentFilter();
        userSwitchedFilter.addAction(Intent.ACTION_USER_SWITCHED);
        // Id 0 selects the branch that reads the switched user handle and calls onSwitchUser; this
        // registration uses the four-argument form without an export flag.
        mUserSwitchedReceiver = new DisplayReceiver(this, (byte) 0);
        registerReceiver(mUserSwitchedReceiver, userSwitchedFilter, null, mHandler);
    }

    /**
     * Does nothing unless the manager exists and the debug intent feature flag is set. The reset
     * itself runs later on the manager thread, after any work already queued there.
     */
    final void resetPixelDisplayManager() {
        PixelDisplayManager pixelDisplayManager = mPixelDisplayManager;
        if (pixelDisplayManager != null && DebugUtils.isDebugIntentFeatureEnabled) {
            Log.d(TAG, "reset PixelDisplayManager");
            Log.d("PixelDisplayManager", "reset PixelDisplayManager");
            Handler handler = pixelDisplayManager.mHandler;
            // The byte tag 1 is what sets this task apart from the one built with 0 in
            // onStartCommand; both carry the manager in the same field.
            PixelDisplayManager$$ExternalSyntheticLambda3 reset = new PixelDisplayManager$$ExternalSyntheticLambda3((byte) 1);
            reset.f$0 = pixelDisplayManager;
            VarHandle.storeStoreFence();
            handler.post(reset);
        }
    }

    /**
     * Prints a text snapshot of the manager and every per-display component, skipping the section
     * for any component that is null, so a missing section means that component was never created.
     * All values are read on the calling thread, not the manager handler, so they can change while
     * printing.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        PixelDisplayManager pixelDisplayManager = mPixelDisplayManager;
        // The whole dump is gated on the static PixelDisplayManager.DEBUG flag; when it is false
        // nothing at all is written.
        if (PixelDisplayManager.DEBUG) {
            writer.println("PixelDisplayManager:");
            writer.println("  mCurrentUserId: " + pixelDisplayManager.mCurrentUserId);
            writer.println("  Enabled: " + pixelDisplayManager.getEnabled());
            DeviceConfigObserver deviceConfigObserver = pixelDisplayManager.mDeviceConfigObserver;
            if (deviceConfigObserver != null) {
                writer.println("  DeviceConfigObserver:");
            }
            SettingsObserver settingsObserver = pixelDisplayManager.mSettingsObserver;
            if (settingsObserver != null) {
                writer.println("  SettingsObserver:");
                writer.println("    mStarted: " + settingsObserver.mStarted);
                writer.println("    mScreenBrightnessThreshold: " + settingsObserver.mScreenBrightnessThreshold);
                // LowPowerMode, Cv and MinModeActive are read live from Settings rather than from
                // cached fields. Any non-zero low_power counts as on, but cv_enabled and
                // minmode_active must equal exactly 1. Cv uses the observer's mCurrentUserId, so
                // it shows that user's System setting.
                writer.println("    LowPowerMode: " + (Settings.Global.getInt(settingsObserver.mContext.getContentResolver(), "low_power", 0) != 0));
                writer.println("    AdaptiveBrightness: " + settingsObserver.isAdaptiveBrightness());
                writer.println("    ColorModeNatual: " + settingsObserver.isColorModeNatual());
                writer.println("    PwmMode: " + (int) settingsObserver.getPwmMode());
                writer.println("    MpDoze: " + settingsObserver.isMpDozeEnabled());
                writer.println("    Cv: " + (Settings.System.getIntForUser(settingsObserver.mContext.getContentResolver(), "cv_enabled", 0, settingsObserver.mCurrentUserId) == 1));
                writer.println("    MinModeActive: " + (Settings.Global.getInt(settingsObserver.mContext.getContentResolver(), "minmode_active", 0) == 1));
            }
            GlobalDisplayObserver globalDisplayObserver = pixelDisplayManager.mGlobalDisplayObserver;
            if (globalDisplayObserver != null) {
                writer.println("  DisplayObserver:");
                writer.println("    mStarted:" + globalDisplayObserver.mStarted);
            }
            SkinThermObserver skinThermObserver = pixelDisplayManager.mSkinThermObserver;
            if (skinThermObserver != null) {
                writer.println("  SkinThermObserver:");
                writer.println("    mStarted: " + skinThermObserver.mStarted);
                if (skinThermObserver.mThermalService != null) {
                    writer.println("    ThermalService avalaible");
                } else {
                    writer.println("    ThermalService not avalaible");
                }
            }
            // One block per SinglePixelDisplay, in the deque's insertion order; each manager
            // inside it is optional and printed only when present.
            for (SinglePixelDisplay singlePixelDisplay : pixelDisplayManager.mSinglePixelDisplays) {
                ZonalAttenuationCompensationManager zonalAttenuationCompensationManager = singlePixelDisplay.mZonalAttenuationCompensationManager;
                if (zonalAttenuationCompensationManager != null) {
                    writer.println("ZonalAttCompensationManager:");
                    writer.println("  mDisplayUniqueId:" + zonalAttenuationCompensationManager.mDisplayUniqueId);
                    writer.println("  mFilteredAmbientLight: " + zonalAttenuationCompensationManager.mFilteredAmbientLight);
                    writer.println("  mLastBrightness: " + zonalAttenuationCompensationManager.mLastBrightness);
                    writer.println("  isColorModeNatual: " + zonalAttenuationCompensationManager.mSettingsObserver.isColorModeNatual());
                    // With no DeviceConfigObserver the empty Optional prints true; otherwise the
                    // static getBoolean result is used, and that also falls back to true when it
                    // yields no value.
                    writer.println("  Enabled: " + (zonalAttenuationCompensationManager.mDeviceConfigObserver == null
                            ? Optional.<Boolean>empty()
                            : DeviceConfigObserver.getBoolean("za_compensation_enabled")).orElse(Boolean.TRUE));
                    writer.println("  ShowImagesIncreaseInterval: " + zonalAttenuationCompensationManager.getShowImagesIncreaseInterval());
                    // The fallback 400 matches the default passed when the
                    // za_compensation_interval_descend listener is registered in onStartCommand,
                    // so an unset property prints the same number.
                    writer.println("  ShowImagesDescendInterval: " + (zonalAttenuationCompensationManager.mDeviceConfigObserver == null
                            ? Optional.<Integer>empty()
                            : DeviceConfigObserver.getInt("za_compensation_interval_descend")).orElse(Integer.valueOf(400)));
                    // The threshold level comes from the current mBrightness and is computed again
                    // a few lines below to choose which OPR threshold string to print.
                    writer.println("  zonalThresholdLevel: " + zonalAttenuationCompensationManager.getZonalThresholdLevel(zonalAttenuationCompensationManager.mBrightness));
                    writer.println("  mBrightnessThresholdsList: " + zonalAttenuationCompensationManager.mBrightnessThresholdsList.toString());
                    writer.println("  mCompensationImagesList: " + zonalAttenuationCompensationManager.mCompensationImagesList.toString());
                    writer.println("  mOprThresholdsList: " + zonalAttenuationCompensationManager.mOprThresholdsList.toString());
                    writer.println("  mOprThresholds: " + Arrays.toString(zonalAttenuationCompensationManager.mOprThresholds));
                    writer.println("  mOprThresholdsLevel: " + zonalAttenuationCompensationManager.getOprThresholdsString(zonalAttenuationCompensationManager.getZonalThresholdLevel(zonalAttenuationCompensationManager.mBrightness)));
                    writer.println("  mShadowCompThresholds: " + Arrays.toString(zonalAttenuationCompensationManager.mShadowCompThresholds));
                    writer.println("  mShadowCompImages: " + Arrays.toString(zonalAttenuationCompensationManager.mShadowCompImages));
                    writer.println("  mHistogramBlockingAreaPercentage: " + zonalAttenuationCompensationManager.mHistogramBlockingAreaPercentage);
                    ScreenOprObserver screenOprObserver = zonalAttenuationCompensationManager.mScreenOprObserver;
                    if (screenOprObserver != null) {
                        // All observer fields below are read while holding mLock, so this section
                        // does not interleave with other code that holds the same lock.
                        synchronized (screenOprObserver.mLock) {
                            writer.println("  ScreenOprObserver:");
                            writer.println("    mStarted: " + screenOprObserver.mStarted);
                            writer.println("    mState: " + screenOprObserver.mState);
                            writer.println("    SupportMode: " + (screenOprObserver.mHistogramCapability.supportObserverMode ? "Observer Mode" : " Direct Mode"));
                            writer.println("    mOprFilterHorizon: " + screenOprObserver.mOprFilterHorizon);
                            writer.println("    mOprFilterIntercept: " + screenOprObserver.mOprFilterIntercept);
                            // Each region in mHistogramInfo gets its own block, indexed from 0,
                            // and subscriptionId is printed only when it is set.
                            if (screenOprObserver.mHistogramInfo.isEmpty()) {
                                writer.println("    Histogram Data: (None)");
                            } else {
                                for (int j = 0; j < screenOprObserver.mHistogramInfo.size(); ++j) {
                                    writer.println("    Last mHistogramInfo:");
                                    ScreenOprObserver.HistogramInfo histogramInfo = screenOprObserver.mHistogramInfo.get(j);
                                    writer.println("    Region [" + j + "]:");
                                    if (histogramInfo.subscriptionId != null) {
                                        writer.println("      subscriptionId: " + histogramInfo.subscriptionId);
                                    }
                                    writer.println("      OPR Data: " + histogramInfo.oprData);
                                    writer.println("      Filtered OPR Data: " + histogramInfo.filteredOprData);
                                    writer.println("      sampleTimeMs: " + (int) histogramInfo.sampleTimeMs);
                                    writer.println("      weightR: " + (int) histogramInfo.config.weights.weightR);
                                    writer.println("      weightG: " + (int) histogramInfo.config.weights.weightG);
                                    writer.println("      weightB: " + (int) histogramInfo.config.weights.weightB);
                                }
                            }
                            // Last-event details are printed only in observer mode; a
                            // mLastEventSubscriptionId of -1 means no event has been recorded, and
                            // the placeholder line is printed instead.
                            if (screenOprObserver.mHistogramCapability.supportObserverMode) {
                                if (screenOprObserver.mHistogramSubscriptions.isEmpty()) {
                                    writer.println("      (None)");
                                } else {
                                    if (screenOprObserver.mLastEventSubscriptionId != -1) {
                                        writer.println("    Last Processed Histogram Event:");
                                        writer.println("      Subscription ID: " + screenOprObserver.mLastEventSubscriptionId);
                                        // The status appears both as its raw number and as the
                                        // text that reportHistogramError returns for that number.
                                        writer.println("      Status: " + (int) screenOprObserver.mLastEventStatus + " ("
                                                + ScreenOprObserver.reportHistogramError(screenOprObserver.mLastEventStatus) + ")");
                                        writer.println("      OPR Value: " + screenOprObserver.mLastEventOprValue);
                                    } else {
                                        writer.println("      (No event processed yet)");
                                    }
                                }
                            }
                            if (screenOprObserver.mHistogramCapability != null) {
                                writer.println("    HistogramCapability:");
                                writer.println("      supportMultiChannel: " + screenOprObserver.mHistogramCapability.supportMultiChannel);
                                writer.println("      channelCount: " + screenOprObserver.mHistogramCapability.channelCount);
                                writer.println("      fullResolutionWidth: " + screenOprObserver.mHistogramCapability.fullResolutionWidth);
                                writer.println("      fullResolutionHeight: " + screenOprObserver.mHistogramCapability.fullResolutionHeight);
                                writer.println("      supportBlockingRoi: " + screenOprObserver.mHistogramCapability.supportBlockingRoi);
                                writer.println("      supportObserverMode: " + screenOprObserver.mHistogramCapability.supportObserverMode);
                            }
                        }
                    }
                    // The weighted moving average filter prints its tag, horizon, buffer and
                    // intercept; the logging line is always written as false, not read from the
                    // filter.
                    if (zonalAttenuationCompensationManager.mFilter != null) {
                        AmbientFilter.WeightedMovingAverageAmbientFilter filter = zonalAttenuationCompensationManager.mFilter;
                        writer.println("  " + filter.mTag);
                        writer.println("    mLoggingEnabled=false");
                        writer.println("    mHorizon=" + filter.mHorizon);
                        writer.println("    mBuffer=" + filter.mBuffer);
                        writer.println("    mIntercept=" + filter.mIntercept);
                    }
                }
                LbeSwitchManager lbeSwitchManager = singlePixelDisplay.mLbeSwitchManager;
                if (lbeSwitchManager != null) {
                    writer.println("LbeSwitchManager:");
                    writer.println("  mLbeSupported= " + lbeSwitchManager.mAmbientLbeObserver.mLbeSupported);
                    // Indices 4 down to 1 of mRequestState are printed under the state names in
                    // the labels; index 0 is not printed.
                    writer.println("  mRequestState[STATE_HIGH_BRIGHTNESS_ENHANCE]= " + lbeSwitchManager.mRequestState[4]);
                    writer.println("  mRequestState[STATE_POWER_SAVE]= " + lbeSwitchManager.mRequestState[3]);
                    writer.println("  mRequestState[STATE_HIGH_BRIGHTNESS]= " + lbeSwitchManager.mRequestState[2]);
                    writer.println("  mRequestState[STATE_NORMAL_ON]= " + lbeSwitchManager.mRequestState[1]);
                    writer.println("  mLbeState= " + (int) lbeSwitchManager.mLbeState);
                    // This static threshold is filled from resources on the first onStartCommand,
                    // so before that it prints the field's default.
                    writer.println("  mLbeLuxSwitchThresholdDefault= " + PixelDisplayManager.mLbeLuxSwitchThresholdDefault);
                    writer.println("  mFilteredAmbientLight= " + lbeSwitchManager.mFilteredAmbientLight);
                    writer.println("  mIsLuxStreamRequested= " + lbeSwitchManager.mIsLuxStreamRequested);
                    CameraObserver cameraObserver = lbeSwitchManager.mCameraObserver;
                    if (cameraObserver != null) {
                        writer.println("  cameraOn= " + cameraObserver.mEnabled);
                    } else {
                        writer.println("  cameraOn= false (no observer)");
                    }
                    // Thermal warning counts as on when PowerManager reports a current thermal
                    // status of 2 or higher, queried live through the skin-therm observer's
                    // context.
                    writer.println("  thermalWarningOn= " + (lbeSwitchManager.mSkinThermObserver.mContext.getSystemService(PowerManager.class).getCurrentThermalStatus() >= 2));
                    writer.println("  adaptiveBrightnessOn= " + lbeSwitchManager.mSettingsObserver.isAdaptiveBrightness());
                }
                OperationRateManager operationRateManager = singlePixelDisplay.mOperationRateManager;
                if (operationRateManager != null) {
                    writer.println("panelManager:");
                    writer.println("  mPeakRefreshRate= " + operationRateManager.mPeakRefreshRate);
                    writer.println("  mMinRefreshRate= " + operationRateManager.mMinRefreshRate);
                }
                ThermalCompensationManager thermalCompensationManager = singlePixelDisplay.mThermalCompensationManager;
                if (thermalCompensationManager != null) {
                    writer.println("ThermalCompensationManager:");
                    writer.println("  mEnabled: " + thermalCompensationManager.mEnabled);
                    writer.println("  isSupported: " + thermalCompensationManager.isSupported());
                    writer.println("  uniqueId: " + thermalCompensationManager.mDisplayObserver.mUniqueId);
                    writer.println("  mLastBrightness: " + thermalCompensationManager.mLastBrightness);
                    writer.println("  mLastTemperature: " + thermalCompensationManager.mLastTemperature);
                }
                SingleTeRequestObserver singleTeRequestObserver = singlePixelDisplay.mSingleTeRequestObserver;
                if (singleTeRequestObserver != null) {
                    writer.println("SingleTeRequestObserver:");
                    writer.println("  mUseSingleTeMode: " + singleTeRequestObserver.mUseSingleTeMode);
                    // Both SingleTeRequestObserver and DisplayModeRequestObserver may hold a
                    // DisplayModeManager, and each one that is present is dumped under its owner,
                    // so a manager held by both prints twice.
                    DisplayModeManager displayModeManager = singleTeRequestObserver.mDisplayModeManager;
                    if (displayModeManager != null) {
                        displayModeManager.dump(writer);
                    }
                }
                DisplayModeRequestObserver displayModeRequestObserver = singlePixelDisplay.mDisplayModeRequestObserver;
                if (displayModeRequestObserver != null) {
                    writer.println("DisplayModeRequestObserver:");
                    writer.println("  mRefreshRate: " + displayModeRequestObserver.mRefreshRate);
                    writer.println("  mTeFreq: " + displayModeRequestObserver.mTeFreq);
                    DisplayModeManager displayModeManager = displayModeRequestObserver.mDisplayModeManager;
                    if (displayModeManager != null) {
                        displayModeManager.dump(writer);
                    }
                }
                PulseWidthModulationManager pulseWidthModulationManager = singlePixelDisplay.mPulseWidthModulationManager;
                if (pulseWidthModulationManager != null) {
                    writer.println("PulseWidthModulationManager:");
                    writer.println("  mPwmMode: " + (int) pulseWidthModulationManager.mPwmMode);
                }
                SingleDisplayStatsLogger singleDisplayStatsLogger = singlePixelDisplay.mStatsLogger;
                if (singleDisplayStatsLogger != null) {
                    writer.println("SingleDisplayStatsLogger:");
                    writer.println("  mDeviceProductInfoName= " + singleDisplayStatsLogger.mDeviceProductInfoName);
                    writer.println("  mEnabled= " + singleDisplayStatsLogger.mEnabled);
                    writer.println("  mStarted= " + singleDisplayStatsLogger.mStarted);
                    writer.println("  mLoggingActive= " + singleDisplayStatsLogger.mLoggingActive);
                    writer.println("  mLightSensorRateMs= " + singleDisplayStatsLogger.mLightSensorRateMs);
                    writer.println("  mOprLogRateMs= " + singleDisplayStatsLogger.mOprLogRateMs);
                    writer.println("  mOprLogEventCount= " + singleDisplayStatsLogger.mOprLogEventCount);
                    writer.println("  mLastOprLogEvent= " + singleDisplayStatsLogger.mLastOprLogEvent);
                    AmbientLightObserver ambientLightObserver = singleDisplayStatsLogger.mAmbientLightObserver;
                    if (ambientLightObserver != null) {
                        writer.println("    AmbientLightObserver:");
                        Sensor sensor = ambientLightObserver.mLightSensor;
                        writer.println("      mLightSensor: " + (sensor == null ? "null" : sensor.getName()));
                        writer.println("      mRegistered: " + ambientLightObserver.mRegistered);
                        writer.println("      mLastFilteredData: " + ambientLightObserver.mLastFilteredData);
                        // The light-sensor listener writes its own section after the observer's
                        // fields.
                        ambientLightObserver.mLightSensorListener.dump(writer);
                    }
                }
                IrcModeManager ircModeManager = singlePixelDisplay.mIrcModeManager;
                if (ircModeManager != null) {
                    writer.println("IrcModeManager:");
                    // mIrcModeSupported and mIrcMode are static on IrcModeManager, so every
                    // display prints the same values for them.
                    writer.println("  isIrcModeSupported: " + IrcModeManager.mIrcModeSupported);
                    writer.println("  mIrcMode: " + (int) IrcModeManager.mIrcMode);
                    writer.println("  mIsMinModeActive: " + ircModeManager.mIsMinModeActive);
                    writer.println("  mIrcPeakLuminanceSupported: " + ircModeManager.mIrcPeakLuminanceSupported);
                    writer.println("  isAdaptiveBrightness: " + ircModeManager.mCentralSettingsObserver.isAdaptiveBrightness());
                    AmbientIrcObserver ambientIrcObserver = ircModeManager.mAmbientIrcObserver;
                    if (ambientIrcObserver != null) {
                        ambientIrcObserver.dump(writer);
                    }
                    writer.println("  Invalid Lux History (last 10):");
                    // The history writes itself through a dump call that passes only the writer,
                    // with null for the file descriptor and arguments.
                    ircModeManager.mInvalidLuxHistory.dump(null, writer, null);
                }
                SingleDisplayObserver singleDisplayObserver = singlePixelDisplay.mSingleDisplayObserver;
                if (singleDisplayObserver != null) {
                    writer.println("SingleDisplayObserver:");
                    writer.println("  DeviceProductInfoName:" + singleDisplayObserver.getDeviceProductInfoName());
                    writer.println("  ScreenOn:" + singleDisplayObserver.isScreenOn());
                    writer.println("  mHBMMode:" + singleDisplayObserver.getHbmMode());
                    writer.println("  isRearDisplay:" + singleDisplayObserver.isRearDisplay());
                    // When getDisplay returns null the Optional is empty, and 0 is printed as the
                    // flags value.
                    writer.println("  mFlags:" + (Integer)Optional.ofNullable(singleDisplayObserver.getDisplay())
                            .map(new SingleDisplayObserver$$ExternalSyntheticLambda2((byte) 0)).orElse(0));
                }
                MinModeManager minModeManager = singlePixelDisplay.mMinModeManager;
                if (minModeManager != null) {
                    writer.println("MinModeManager:");
                    writer.println("  minModeActive: " + minModeManager.isMinModeActive);
                }
            }
            // ComfortView belongs to the manager, not to a display, so it prints once after the
            // display loop; enabled and intensity print as null when no current mode is set.
            ComfortViewManager cvManager = pixelDisplayManager.mComfortViewManager;
            if (cvManager != null) {
                writer.println("CvManager:"); 
                writer.println("  Is Running: " + cvManager.isRunning);
                ComfortViewMode cvMode = cvManager.currentMode;
                writer.println("  Cv Enabled: " + (cvMode != null ? cvMode.enabled : null));
                ComfortViewMode cvMode2 = cvManager.currentMode;
                writer.println("  Cv Intensity: " + (cvMode2 != null ? cvMode2.intensity : null));
            }
        }
    }

    /**
     * Binding is not supported; the service is only started, and its work comes through
     * onStartCommand and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the manager and the receivers but starts no display work; that waits for
     * onStartCommand. Manager fields are filled before the reference is published, because the
     * receivers registered below read mPixelDisplayManager as soon as they fire.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "created");
        PixelDisplayManager pixelDisplayManager = new PixelDisplayManager();
        // Initial state: no displays, no ComfortView manager, not started, and a user id of -2
        // until onStartCommand stores the current user.
        pixelDisplayManager.mSinglePixelDisplays = new ArrayDeque<>();
        pixelDisplayManager.mComfortViewManager = null;
        pixelDisplayManager.mStarted = false;
        pixelDisplayManager.mCurrentUserId = -2;
        pixelDisplayManager.mContext = this;
        // The manager does its work on its own background thread
        HandlerThread handlerThread = new HandlerThread("PixelDisplayManager");
        // The thread must be started before getLooper is called, since getLooper returns null for
        // a thread that is not alive.
        handlerThread.start();
        pixelDisplayManager.mHandler = new Handler(handlerThread.getLooper());
        // The fence keeps the field writes above ahead of publishing the manager into
        // mPixelDisplayManager.
        VarHandle.storeStoreFence();
        mPixelDisplayManager = pixelDisplayManager;
        // Receivers are registered only after the manager is published, because each delivery path
        // dereferences mPixelDisplayManager without a null check.
        registerUserSwitchEvent();
        // The debug receiver exists only when the debug intent feature is enabled, which is why
        // onDestroy checks it for null.
        if (DebugUtils.isDebugIntentFeatureEnabled) {
            registerDebugCommandsReceiver();
        }
        registerScreenBrightnessUserChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so each receiver is unregistered only if its field was set.
        BroadcastReceiver debugCommandReceiver = this.mDebugCommandsReceiver;
        if (debugCommandReceiver != null) {
            unregisterReceiver(debugCommandReceiver);
        }
        BroadcastReceiver userChangeReceiver = this.mScreenBrightnessUserChangeReceiver;
        if (userChangeReceiver != null) {
            unregisterReceiver(userChangeReceiver);
        }
        BroadcastReceiver userSwitchedReceiver = this.mUserSwitchedReceiver;
        if (userSwitchedReceiver != null) {
            unregisterReceiver(userSwitchedReceiver);
        }
    }

    /**
     * Runs on every start request, but the setup block runs only once because mStarted guards it.
     * A restarted service can receive a null intent, which the boot check tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Whether the start came from the locked-boot broadcast is used only in the debug log.
        boolean isLockedBootComplete =
                intent != null && Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction());
        PixelDisplayManager pixelDisplayManager = mPixelDisplayManager;
        // The current foreground user is read on every call but stored only on the first one.
        int currentUser = ActivityManager.getCurrentUser();
        final Handler handler = pixelDisplayManager.mHandler;
        // mStarted is checked and set on the main thread before any manager task is posted, so
        // repeated start commands never register the property listeners twice.
        if (!pixelDisplayManager.mStarted) {
            if (PixelDisplayManager.DEBUG) {
                Log.d("PixelDisplayManager", "onStart, from boot: " + isLockedBootComplete + " user: " + currentUser);
            }
            pixelDisplayManager.mStarted = true;
            pixelDisplayManager.mCurrentUserId = currentUser;
            // Loaded before the start task is posted below and before dump can report it.
            PixelDisplayManager.mLbeLuxSwitchThresholdDefault = pixelDisplayManager.mContext.getResources().getFloat(R.dimen.config_lbe_lux_switch_threshold);
            // The observer gets three concurrent maps, one per property type, plus the manager's
            // background handler; the fence then keeps those writes ahead of publishing the
            // observer into the manager.
            DeviceConfigObserver deviceConfigObserver = new DeviceConfigObserver();
            deviceConfigObserver.mBooleanPropertyChanged = new ConcurrentHashMap<>();
            deviceConfigObserver.mFloatPropertyChanged = new ConcurrentHashMap<>();
            deviceConfigObserver.mIntPropertyChanged = new ConcurrentHashMap<>();
            deviceConfigObserver.mHandler = handler;
            VarHandle.storeStoreFence();
            pixelDisplayManager.mDeviceConfigObserver = deviceConfigObserver;
            PixelDisplayManager$$ExternalSyntheticLambda0 enabledListener = new PixelDisplayManager$$ExternalSyntheticLambda0();
            enabledListener.f$0 = pixelDisplayManager;
            VarHandle.storeStoreFence();
            // Each listener is registered with its key, a default and the map for its type: the
            // enabled flag defaults to true, the increase interval to 800 and the descend interval
            // to 400, the last matching the fallback that dump prints.
            deviceConfigObserver.addPropertyListener("pixel_display_manager_enabled", Boolean.TRUE, deviceConfigObserver.mBooleanPropertyChanged, enabledListener);
            deviceConfigObserver.addPropertyListener("za_compensation_interval_increase", 800, deviceConfigObserver.mIntPropertyChanged, new PixelDisplayManager$$ExternalSyntheticLambda1((byte) 0));
            deviceConfigObserver.addPropertyListener("za_compensation_interval_descend", 400, deviceConfigObserver.mIntPropertyChanged, new PixelDisplayManager$$ExternalSyntheticLambda1((byte) 1));
            // Start is posted only if getEnabled is true at this moment; otherwise nothing starts
            // here, and only the registered enabled listener remains.
            if (pixelDisplayManager.getEnabled()) {
                PixelDisplayManager$$ExternalSyntheticLambda3 start = new PixelDisplayManager$$ExternalSyntheticLambda3((byte) 0);
                start.f$0 = pixelDisplayManager;
                VarHandle.storeStoreFence();
                handler.post(start);
            }
            DeviceConfigObserver deviceConfigObserver2 = pixelDisplayManager.mDeviceConfigObserver;
            // Registration with DeviceConfig comes last, after every property listener is in
            // place. The observer is passed as both the executor and the change listener for the
            // display_manager namespace, so it fills both roles.
            DeviceConfig.addOnPropertiesChangedListener("display_manager", deviceConfigObserver2, deviceConfigObserver2);
        }
        // 1 is START_STICKY, returned on every call, repeats included, so the system may recreate
        // the service after it is killed.
        return 1;
    }
}
