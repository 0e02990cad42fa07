/*
 * Samples screen OPR through display HAL histograms, one per region of interest, and publishes
 * smoothed values to a listener. setupConfig must succeed first: it registers one histogram per
 * ROI, each with its own Binder token and AmbientFilter, and builds a self-reposting runnable.
 * startObserve posts that runnable on the handler. Each run schedules the next, queries every
 * histogram, turns its 256 bins into a 0..1 mean level, feeds that through the filter, and
 * triggers mScreenOprs with the filtered values. stopObserve removes the runnable and resets
 * values and filters but keeps the registrations.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.graphics.common.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.pixeldisplayservice.filter.AmbientFilter;
import com.android.pixeldisplayservice.filter.AmbientFilterFactory;
import com.android.pixeldisplayservice.utils.Event;
import com.google.hardware.pixel.display.HistogramCapability;
import com.google.hardware.pixel.display.HistogramConfig;
import com.google.hardware.pixel.display.IDisplay;
import com.google.hardware.pixel.display.Weight;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Observes screen OPR changes.
 */
public final class ScreenOprObserver {

    private static final String TAG = "ScreenOprObserver";

    /**
     * Returned by setupConfig, startObserve and stopObserve; NONE means success.
     */
    public enum ErrorCode {
        NONE,
        CONFIG_FAILED,
        START_FAILED,
        STOP_FAILED
    }

    /**
     * Result of the last sampling pass: PROTECTED_CONTENT when the HAL returns code 8, UNAVAILABLE
     * on other failures and before sampling.
     */
    public enum State {
        UNAVAILABLE,
        AVAILABLE,
        PROTECTED_CONTENT
    }

    private final IDisplay mDisplayHalServer;
    final Handler mHandler;
    private final Context mContext;
    final Event mScreenOprs = new Event();
    /**
     * Held while a histogram is queried and filtered, and while starting or stopping, so
     * stopObserve never clears a filter mid-query.
     */
    private final Object mLock = new Object();
    /**
     * One entry per ROI, in RoiConfig order, filled only by a fully successful setupConfig;
     * non-empty means configured.
     */
    final ArrayList<HistogramInfo> mHistogramInfo;
    private boolean mStarted;
    /**
     * Built by setupConfig with its sampleInterval captured; null until then.
     */
    Runnable mOprRunnable;
    State mState;
    /**
     * Last capability read from the HAL; refreshed on each register and set to null by an
     * unregister, and dump prints it only when non-null.
     */
    private HistogramCapability mHistogramCpapbility;

    /**
     * The listener is called on the handler thread with an ArrayList<Float> of filtered OPRs on
     * each sampling pass.
     */
    public ScreenOprObserver(Context context, Handler handler,
            IDisplay displayServer, Event.Listener screenOprListener) {
        mHandler = handler;
        mContext = context;
        mDisplayHalServer = displayServer;
        mScreenOprs.addListener(screenOprListener);
        mState = State.UNAVAILABLE;
        mHistogramInfo = new ArrayList<HistogramInfo>();
        mHistogramCpapbility = new HistogramCapability();
    }

    /**
     * rect and blockRect are parallel: entry i of each forms histogram i, so blockRect needs at
     * least as many entries as rect.
     */
    public static class RoiConfig {
        public Rect[] rect;
        public Rect[] blockRect;
    }

    /**
     * oprData is the last raw level in 0..1 and filteredOprData the filter's estimate at that
     * moment; token identifies this histogram to the HAL in every later call.
     */
    public static class HistogramInfo {
        public float oprData;
        public float filteredOprData;
        public HistogramConfig config;
        public Binder token;
        public AmbientFilter filter;
    }

    /**
     * Returns the HAL's code, with 0 meaning success. With no HAL, or when the call throws, result
     * stays 0 and setupConfig counts the histogram as registered.
     */
    private byte registerHistogram(Binder token, HistogramConfig config) {
        byte result = 0;
        if (mDisplayHalServer != null) {
            try {
                result = mDisplayHalServer.registerHistogram(token, config);
                mHistogramCpapbility = getHistogramCapability();
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to registerHistogram", e);
            }
        }
        Log.d(TAG, "registerHistogram " + reportHistogramError(result));
        return result;
    }

    private void unRegisterHistogram(Binder token) {
        byte result = 0;
        if (mDisplayHalServer != null) {
            try {
                result = mDisplayHalServer.unregisterHistogram(token);
                mHistogramCpapbility = null;
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to unRegisterHistogram", e);
            }
            Log.d(TAG, "unRegisterHistogram " + reportHistogramError(result));
        }
    }

    /**
     * Returns a default-constructed capability when the HAL is absent or the call fails.
     */
    private HistogramCapability getHistogramCapability() {
        HistogramCapability histogramCapability = new HistogramCapability();
        if (mDisplayHalServer != null) {
            try {
                histogramCapability = mDisplayHalServer.getHistogramCapability();
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to getHistogramCapability", e);
            }
        }
        return histogramCapability;
    }

    /**
     * Reports histogram error codes.
     *
     * @param errorCode of the current error
     * @return error message
     */
    private String reportHistogramError(byte errorCode) {
        // 0 and any code not listed map to the NONE text.
        switch (errorCode) {
            case 1:
                return "Histogram Error : BAD_ROI";
            case 2:
                return "Histogram Error : BAD_WEIGHT";
            case 3:
                return "Histogram Error : BAD_POSITION";
            case 4:
                return "Histogram Error : BAD_PRIORITY";
            case 5:
                return "Histogram Error : ENABLE_HIST_ERROR";
            case 6:
                return "Histogram Error : DISABLE_HIST_ERROR";
            case 7:
                return "Histogram Error : BAD_HIST_DATA";
            case 8:
                return "Histogram Error : DRM_PLAYING";
            case 9:
                return "Histogram Error : DISPLAY_POWEROFF";
            case 10:
                return "Histogram Error : API_DEPRECATED";
            case 11:
                return "Histogram Error : BAD_TOKEN";
            case 12:
                return "Histogram Error : CONFIG_HIST_ERROR";
            case 13:
                return "Histogram Error : NO_CHANNEL_AVAILABLE";
            default:
                return "Histogram Error : NONE";
        }
    }

    /**
     * Returns the mean bin index weighted by count, scaled to 0..1. Example: 2 counts in bin 0 and
     * 2 in bin 255 give 510/4 = 127.5, and 127.5/255 = 0.5. All-zero counts give 0/0, which is
     * NaN.
     */
    private float calculateOpr(char[] data) {
        float meanClr = 0.f;
        int total = 0;

        for (int i = 0; i < data.length; ++i) {
            meanClr += (float) (i * data[i]);
            total += data[i];
        }

        meanClr = meanClr / (float) total;

        return meanClr / 255.0f;
    }

    State filterOprData(HistogramInfo histogramInfo) {
        synchronized (mLock) {
            // Histogram with 256 bins
            final char[] sample_hist = new char[256];
            byte error = 0;
            if (mDisplayHalServer != null) {
                try {
                    // If this throws, error stays 0 and sample_hist stays all zero, so case 0
                    // computes NaN and the method returns UNAVAILABLE.
                    error = mDisplayHalServer.queryHistogram(histogramInfo.token, sample_hist);
                } catch (RemoteException | RuntimeException e) {
                    if ("bad array lengths".equals(e.getMessage())) {
                        Log.e(TAG, "bad array lengths", e);
                    }
                    Log.e(TAG, "Failed to call histogramSample", e);
                }
            }

            switch (error) {
                case 0:
                    final float opr = calculateOpr(sample_hist);
                    if (Float.isNaN(opr)) {
                        Log.w(TAG, "opr is nan !!");
                        return State.UNAVAILABLE;
                    }
                    histogramInfo.oprData = opr;
                    long now = SystemClock.elapsedRealtime();
                    // The filter gets the sample at the current elapsed time, and its estimate for
                    // that same instant is stored.
                    histogramInfo.filter.addValue(now, histogramInfo.oprData);
                    histogramInfo.filteredOprData = histogramInfo.filter.getEstimate(now);
                    return State.AVAILABLE;
                case 8:
                    return State.PROTECTED_CONTENT;
                default:
                    Log.e(TAG, " queryOprData failed: " + reportHistogramError(error));
                    return State.UNAVAILABLE;
            }
        }
    }

    private void queryScreenOpr() {
        ArrayList<Float> oprData = new ArrayList<Float>();
        // Starts as AVAILABLE and is overwritten by each failing histogram, so the last failure in
        // list order decides. Failed histograms are left out of the list, so it can be shorter
        // than the ROI count and its indices need not match ROIs.
        mState = State.AVAILABLE;
        for (HistogramInfo histogramInfo : mHistogramInfo) {
            final State ret = filterOprData(histogramInfo);
            if (ret == State.AVAILABLE) {
                oprData.add(histogramInfo.filteredOprData);
            } else {
                mState = ret;
            }
        }
        mScreenOprs.trigger(oprData);
    }

    /**
     * Setup histogram ROI configuration, filter, etc.
     *
     * @param config for ROI setting
     * @param sampleInterval of collecting OPRs
     * @return a reported error code
     */
    public ErrorCode setupConfig(RoiConfig config, int sampleInterval) {
        // Configuring twice is refused; registrations persist after stopObserve, which does not
        // unregister them.
        if (mStarted || !mHistogramInfo.isEmpty()) {
            Log.i(TAG, "it's configured already");
            return ErrorCode.CONFIG_FAILED;
        }

        mState = State.UNAVAILABLE;
        final int filterWindow = 3000;
        final float filterTau = 10.f;
        // Each ROI gets a fresh HistogramConfig, token and filter; a failed registration is
        // skipped here and handled after the loop.
        for (int i = 0; i < config.rect.length; ++i) {
            final HistogramInfo info = new HistogramInfo();

            // Channel weights (R, G, B) summing to 1024
            info.config = new HistogramConfig();
            info.config.weights = new Weight();
            info.config.weights.weightR = 356;
            info.config.weights.weightG = 596;
            info.config.weights.weightB = 72;
            info.config.samplePos = 0;
            info.config.roi = config.rect[i];
            info.config.blockingRoi = config.blockRect[i];
            info.token = new Binder();

            info.filter = AmbientFilterFactory.createAmbientFilter("screen opr",
                                        filterWindow, filterTau);

            if (registerHistogram(info.token, info.config) == 0) {
                mHistogramInfo.add(info);
            }
        }
        // All or nothing: if any ROI failed, the ones that registered are unregistered and the
        // list is emptied, so startObserve will refuse to start.
        if (config.rect.length != mHistogramInfo.size()) {
            for (HistogramInfo info : mHistogramInfo) {
                unRegisterHistogram(info.token);
            }
            mHistogramInfo.clear();
            return ErrorCode.CONFIG_FAILED;
        }
        // The runnable reposts itself before querying, so sampling repeats every sampleInterval
        // milliseconds until stopObserve removes it.
        mOprRunnable = () -> {
            mHandler.postDelayed(mOprRunnable, sampleInterval);
            queryScreenOpr();
        };
        Log.i(TAG, "setupConfig");
        return ErrorCode.NONE;
    }

    public State getState() {
        return mState;
    }

    /**
     * Starts observing the ratio of screen OPR.
     */
    public ErrorCode startObserve() {
        // Requires a successful setupConfig and no running loop; the first sample runs as soon as
        // the handler reaches it.
        if (mStarted || mHistogramInfo.isEmpty()) {
            Log.w(TAG, "skip start screen opr observer");
            return ErrorCode.START_FAILED;
        }
        synchronized (mLock) {
            mHandler.post(mOprRunnable);
            mStarted = true;
        }
        Log.i(TAG, "screen opr observer start");
        return ErrorCode.NONE;
    }

    /**
     * Stops observing screen OPR ratio.
     */
    public ErrorCode stopObserve() {
        // Histograms stay registered, so a later startObserve resumes without a new setupConfig,
        // which would be refused anyway.
        if (!mStarted || mHistogramInfo.isEmpty()) {
            Log.w(TAG, "skip stop screen opr observer");
            return ErrorCode.STOP_FAILED;
        }
        synchronized (mLock) {
            mHandler.removeCallbacks(mOprRunnable);
            mStarted = false;
            mState = State.UNAVAILABLE;
            // Values and filters are reset so a later start begins from empty filters.
            for (HistogramInfo info : mHistogramInfo) {
                info.oprData = 0.f;
                info.filteredOprData = 0.f;
                info.filter.clear();
            }
        }
        Log.i(TAG, "screen opr observer stop");
        return ErrorCode.NONE;
    }

    /**
     * Dumps the current observed screen OPR status.
     *
     * @param pw status writer
     */
    public void dump(PrintWriter pw) {
        pw.println("  ScreenObserver:");
        pw.println("    mStarted: " + mStarted);
        pw.println("    mState: " + mState);
        // Prints the raw and filtered OPR of each ROI in registration order.
        for (HistogramInfo info : mHistogramInfo) {
            pw.println("      oprData: " + info.oprData);
            pw.println("      filteredOprData: " + info.filteredOprData);
        }
        if (mHistogramCpapbility != null) {
            pw.println("  HistogramCapability:");
            pw.println("    supportMultiChannel: " + mHistogramCpapbility.supportMultiChannel);
            pw.println("    channelCount: " + mHistogramCpapbility.channelCount);
            pw.println("    fullResolutionWidth: " + mHistogramCpapbility.fullResolutionWidth);
            pw.println("    fullResolutionHeight: " + mHistogramCpapbility.fullResolutionHeight);
            pw.println("    supportBlockingRoi: " + mHistogramCpapbility.supportBlockingRoi);
        }
    }
}
