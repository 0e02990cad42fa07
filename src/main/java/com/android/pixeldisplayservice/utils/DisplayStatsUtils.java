/*
 * Defines OprLogEvent, an immutable value holding one OPR sample with the brightness, lux, power
 * and mode settings it was taken under. The constructor sets every field once; report writes the
 * toString text to the info log, and isDozeState reads the stored power state through
 * Display.isDozeState.
 */
package com.android.pixeldisplayservice.utils;

import android.util.Log;
import android.view.Display;

/** Stats records that the display stats logger reports. */
public final class DisplayStatsUtils {
    /**
     * Log tag that report uses for every OPR event line.
     */
    private static final String TAG = "DisplayStatsUtils";

    /** One OPR sample of a display with the conditions it was taken under. */
    public static final class OprLogEvent {
        private final String mTime;
        private final int mDisplayId;
        private final int mPanelId;
        /**
         * Red, green and blue OPR values, printed together in that order as opr=[r, g, b].
         */
        private final float mOprR;
        private final float mOprG;
        private final float mOprB;
        private final float mBrightnessNits;
        private final int mBrightnessDbv;
        private final float mLux;
        private final boolean mAdaptiveBrightness;
        /**
         * Treated as a Display state value, since isDozeState passes it straight to
         * Display.isDozeState.
         */
        private final int mPowerState;
        private final boolean mHbmSunlight;
        private final boolean mHbmHdr;
        private final boolean mIrcMode;
        private final int mOperationRate;
        private final int mBrightnessIndex;

        /**
         * Sixteen positional arguments, several sharing a type, so swapped int, float or boolean
         * arguments still compile and land in the wrong fields.
         */
        public OprLogEvent(String time, int displayId, int panelId, float oprR, float oprG,
                float oprB, float brightnessNits, int brightnessDbv, float lux,
                boolean adaptiveBrightness, int powerState, boolean hbmSunlight, boolean hbmHdr,
                boolean ircMode, int operationRate, int brightnessIndex) {
            mTime = time;
            mDisplayId = displayId;
            mPanelId = panelId;
            mOprR = oprR;
            mOprG = oprG;
            mOprB = oprB;
            mBrightnessNits = brightnessNits;
            mBrightnessDbv = brightnessDbv;
            mLux = lux;
            mAdaptiveBrightness = adaptiveBrightness;
            mPowerState = powerState;
            mHbmSunlight = hbmSunlight;
            mHbmHdr = hbmHdr;
            mIrcMode = ircMode;
            mOperationRate = operationRate;
            mBrightnessIndex = brightnessIndex;
        }

        public boolean isDozeState() {
            return Display.isDozeState(mPowerState);
        }

        public void report() {
            // String concatenation calls toString, so the logged line is the brace-wrapped
            // key=value list below.
            Log.i(TAG, "OPR event: " + this);
        }

        @Override
        public String toString() {
            // Keys are short forms of the field names, e.g. nits for mBrightnessNits and opHz for
            // mOperationRate.
            return "{time=" + mTime + ", displayId=" + mDisplayId + ", panelId=" + mPanelId
                    + ", opr=[" + mOprR + ", " + mOprG + ", " + mOprB + "]"
                    + ", nits=" + mBrightnessNits + ", dbv=" + mBrightnessDbv + ", lux=" + mLux
                    + ", adaptive=" + mAdaptiveBrightness + ", powerState=" + mPowerState
                    + ", hbmSunlight=" + mHbmSunlight + ", hbmHdr=" + mHbmHdr
                    + ", ircMode=" + mIrcMode + ", opHz=" + mOperationRate
                    + ", brightnessIndex=" + mBrightnessIndex + "}";
        }
    }
}
