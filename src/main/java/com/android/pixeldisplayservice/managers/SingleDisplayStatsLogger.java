/*
 * Samples display stats for one display on the given Handler and reports each sample as an
 * OprLogEvent. start() proceeds only when the logger is enabled and not yet started. It checks
 * through the HAL histogram capability that OPR can be queried, then starts the ambient light
 * observer and posts a self-rescheduling runnable that fires every 10 seconds. Each sample queries
 * OPR, DBV, nits and, if supported, operation rate from the HAL, and adds lux, settings and mode
 * state from the observers and managers. stop() cancels the runnable and resets the retry and
 * doze-skip counters.
 */
package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceSpecificException;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.observers.AmbientLightObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.utils.DisplayStatsUtils.OprLogEvent;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * This class logs stats for each display.
 */
public class SingleDisplayStatsLogger {
    private static final String TAG = "SingleDisplayStatsLogger";

    /** OPR HW support status */
    enum OprHwSupportStatus {
        UNKNOWN,
        TRUE,
        FALSE,
    }

    private final int mDisplayId;
    private final IDisplay mDisplayHalServer;
    private final Handler mHandler;
    private final boolean mIsOperationRateSupported;
    private final SingleDisplayObserver mSingleDisplayObserver;
    private final SettingsObserver mSettingsObserver;
    private final ZonalAttenuationCompensationManager mZonalAttenuationCompensationManager;
    private final LbeSwitchManager mLbeSwitchManager;
    private final IrcModeManager mIrcModeManager;

    private final AmbientLightObserver mAmbientLightObserver;
    private boolean mEnabled = false;
    private boolean mStarted = false;
    private final String mDeviceProductInfoName;
    private final int mPanelId;
    /**
     * Capability query failures still tolerated before checkOprSupport() calls stop(); stop()
     * restores it to 10 so each start gets the full budget.
     */
    private int mRetryCount = 10;
    private Runnable mOprStatsRunnable;

    /**
     * Remaining doze samples to drop; with the 10 s period, setting it to 59 means one doze event
     * per 60 ticks, about every 600 s.
     */
    private int mSkipCount = 0; // used to skip logging events in doze
    private long mOprLogEventCount = 0;

    /**
     * Last successfully reported event; while it is null, skipPowerState() lets every sample
     * except screen-off through, even in doze.
     */
    private OprLogEvent mLastOprLogEvent;

    /**
     * Maps a HAL service name, ignoring case: "default" gives Display.DEFAULT_DISPLAY (0),
     * "secondary" gives 1, any other name gives -1, which the caller treats as "no stats logger".
     * A null name throws NullPointerException.
     */
    public static int convertHalServiceNameToDisplayID(String halServiceName) {
        if (halServiceName.equalsIgnoreCase("default")) {
            return Display.DEFAULT_DISPLAY;
        }
        if (halServiceName.equalsIgnoreCase("secondary")) {
            return Display.DEFAULT_DISPLAY + 1;
        }
        return -1;
    }

    public SingleDisplayStatsLogger(Context context, int displayId, Handler handler,
                                    IDisplay displayHalServer, boolean isOperationRateSupported,
                                    SingleDisplayObserver singleDisplayObserver,
                                    Sensor sensor,
                                    SettingsObserver settingsObserver,
                                    ZonalAttenuationCompensationManager zonalAttenuationCompensationManager,
                                    LbeSwitchManager lbeSwitchManager,
                                    IrcModeManager ircModeManager) {
        mDisplayId = displayId;
        mDisplayHalServer = displayHalServer;
        mHandler = handler;
        mIsOperationRateSupported = isOperationRateSupported;
        mSingleDisplayObserver = singleDisplayObserver;
        mSettingsObserver = settingsObserver;
        mZonalAttenuationCompensationManager = zonalAttenuationCompensationManager;
        mLbeSwitchManager = lbeSwitchManager;
        mIrcModeManager = ircModeManager;

        mAmbientLightObserver = new AmbientLightObserver(context, handler, 1000, sensor);
        mDeviceProductInfoName = singleDisplayObserver.getDeviceProductInfoName();
        // Parsed once, so the panel ID stays fixed for this logger's life; -1 when the name cannot
        // be parsed.
        mPanelId = ParsePanelID(mDeviceProductInfoName);

        // Reposts itself before logging, so the cycle keeps running even when logOprStats()
        // returns early on a skipped or failed sample, until stop() removes the callbacks.
        mOprStatsRunnable = () -> {
            mHandler.postDelayed(mOprStatsRunnable, 10000);
            logOprStats();
        };
    }

    public void start() {
        Log.i(TAG, "start: mDisplayId=" + mDisplayId);

        if (!mEnabled) {
            Log.i(TAG, "not enabled");
            return;
        }

        if (mStarted) {
            Log.i(TAG, "already started");
            return;
        }

        if (mAmbientLightObserver == null) {
            Log.e(TAG, "error: mAmbientLightObserver is null!");
            return;
        }

        // Only a definite FALSE aborts; on FALSE checkOprSupport() has already called stop(),
        // which only logs because mStarted is still false here.
        OprHwSupportStatus oprHwSupportStatus = checkOprSupport();
        if (oprHwSupportStatus == OprHwSupportStatus.FALSE) {
            return;
        }

        mAmbientLightObserver.startObserve();
        mHandler.post(mOprStatsRunnable);
        mStarted = true;
        Log.i(TAG, "started");
    }

    public void stop() {
        if (!mStarted) {
            Log.i(TAG, "already stopped");
            return;
        }

        mHandler.removeCallbacks(mOprStatsRunnable);
        mStarted = false;
        mAmbientLightObserver.stopObserve();
        mRetryCount = 10;
        mSkipCount = 0;
        Log.i(TAG, "stopped");
    }

    public void dump(PrintWriter writer) {
        writer.println(TAG + ":");
        writer.println("  mDeviceProductInfoName= " + mDeviceProductInfoName);
        writer.println("  mEnabled= " + mEnabled);
        writer.println("  mStarted= " + mStarted);
        writer.println("  mOprLogEventCount= " + mOprLogEventCount);
        writer.println("  mLastOprLogEvent= " + mLastOprLogEvent);
    }

    private static int ParsePanelID(String deviceProductInfoName) {
        // The panel id is the hex second part of the '-'-separated product info name

        if (deviceProductInfoName == null) {
            Log.w(TAG, "ParsePanelID warning: null productInfoName found!");
            return -1;
        }

        // The limit of 3 keeps further dashes in the last item, e.g. "ab-1F-cd-ef" gives ["ab",
        // "1F", "cd-ef"] and panel ID 0x1F = 31; fewer than three parts or a non-hex middle part
        // gives -1.
        String[] items = deviceProductInfoName.split("-", 3);
        if (items.length == 3) {
            try {
                return Integer.parseInt(items[1], 16);
            } catch (Exception e) {
                Log.e(TAG, "ParsePanelID error: " + e.getMessage(), e);
                return -1;
            }
        }

        return -1;
    }

    private boolean isOprSupported() throws RemoteException {
        return mDisplayHalServer.getHistogramCapability().supportQueryOpr;
    }

    /**
     * A definite "no" from the HAL stops logging and returns FALSE. A thrown query spends one
     * retry: starting at 10, the first ten failures count down to 0 and the eleventh calls stop();
     * every failure returns UNKNOWN.
     */
    private OprHwSupportStatus checkOprSupport() {
        try {
            boolean isOprSupported = isOprSupported();
            Log.i(TAG, "checkOprSupport: OPR HW support: " + isOprSupported);
            if (!isOprSupported) {
                Log.i(TAG, "checkOprSupport: stop logging OPR because HW doesn't support.");
                stop();
                return OprHwSupportStatus.FALSE;
            }
            return OprHwSupportStatus.TRUE;
        } catch (Exception e) {
            Log.w(TAG, "checkOprSupport: failed to get HW capability, retry=" + mRetryCount);
            if (mRetryCount <= 0) {
                stop();
            } else {
                mRetryCount--;
            }
            return OprHwSupportStatus.UNKNOWN;
        }
    }

    /**
     * Uses the IrcModeManager static state when IRC mode is supported, otherwise falls back to the
     * LBE switch manager's state.
     */
    private boolean checkIrcModeState() {
        if (IrcModeManager.mIrcModeSupported) {
            return IrcModeManager.mIrcMode == 1;
        }
        return mLbeSwitchManager.getState() == 4;
    }

    /**
     * Screen off always skips. In doze, following a reported doze event, samples are dropped while
     * mSkipCount > 0; otherwise the sample is logged and the counter set to 59, so continuous doze
     * logs one, skips 59, and repeats. Entering doze from a non-doze event always logs and
     * restarts the count.
     */
    private boolean skipPowerState(int powerState) {
        if (powerState == Display.STATE_OFF) {
            // OPR is not queried when screen is STATE_OFF
            return true;
        }

        if (mLastOprLogEvent == null) {
            return false;
        }

        if (Display.isDozeState(powerState)) {
            if (mLastOprLogEvent.isDozeState() && mSkipCount > 0) {
                // skip most OPR events when continuously in Doze mode
                mSkipCount--;
                return true;
            }

            // log 1 OPR event out of 60 in Doze mode
            mSkipCount = 59;
        }
        return false;
    }

    /**
     * Any failed query or failed report returns without counting, so mLastOprLogEvent and
     * mOprLogEventCount reflect only events that were actually reported.
     */
    private void logOprStats() {
        int powerState = mSingleDisplayObserver.getPowerState();
        if (skipPowerState(powerState)) {
            return;
        }

        float[] opr = new float[3];
        opr[0] = 0.0f;
        opr[1] = 0.0f;
        opr[2] = 0.0f;
        try {
            double[] oprDoubles =  mDisplayHalServer
                .queryStats(3).getOpr();
            // Exactly three OPR values are required; any other length goes to the generic catch
            // below and the sample is dropped.
            if (oprDoubles.length != 3) {
                throw new IllegalStateException("invalid array size " + oprDoubles.length);
            }
            opr[0] = (float)oprDoubles[0];
            opr[1] = (float)oprDoubles[1];
            opr[2] = (float)oprDoubles[2];
        } catch (ServiceSpecificException ssex) {
            // Only this error code triggers a capability re-check, which can stop logging on a
            // definite "no" or once retries run out.
            if (ssex.errorCode == 14) {
                checkOprSupport();
            }
            return;
        } catch (Exception e) {
            Log.e(TAG, "logOprStats: query opr failed: " + e.getMessage(), e);
            return;
        }

        int dbv;
        try {
            dbv = mDisplayHalServer.queryStats(1)
                .getBrightnessDbv();
        } catch (Exception e) {
            Log.e(TAG, "logOprStats: query dbv failed: " + e.getMessage(), e);
            return;
        }

        float brightnessNit;
        try {
            brightnessNit = (float)mDisplayHalServer.queryStats(0)
                .getBrightnessNits();
        } catch (Exception e) {
            Log.e(TAG, "logOprStats: query nits failed: mDisplayId=" + mDisplayId +
                  ", powerState=" + powerState +
                  ", message=" + e.getMessage());
            return;
        }

        // Stays 0 in the event when the display has no operation rate support.
        int opHz = 0;
        if (mIsOperationRateSupported) {
            try {
                opHz =
                    mDisplayHalServer.queryStats(2).getOperationRate();
            } catch (Exception e) {
                Log.e(TAG, "logOprStats: query op_hz failed: " + e.getMessage(), e);
                return;
            }
        }

        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime now = LocalDateTime.now();
            OprLogEvent oprEvent = new OprLogEvent(now.format(formatter),
                mDisplayId, mPanelId, opr[0], opr[1], opr[2], brightnessNit, dbv,
                mAmbientLightObserver.getLastFilteredData(),
                mSettingsObserver.isAdaptiveBrightness(),
                powerState, mSingleDisplayObserver.isHbmSunlightActive(),
                mSingleDisplayObserver.isHbmHdrActive(),
                checkIrcModeState(), opHz,
                mZonalAttenuationCompensationManager.getCurrentBrightnessIndex());
            oprEvent.report();
            // Stored only after report() succeeds, so doze skipping compares against the last
            // event actually reported.
            mLastOprLogEvent = oprEvent;
        } catch (Exception e) {
            Log.e(TAG, "logOprStats: failed to report OPR event: " + e.getMessage(), e);
            return;
        }
        mOprLogEventCount++;
    }
}
