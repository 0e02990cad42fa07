package com.android.pixeldisplayservice.filter;

import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Smooths a stream of ambient readings, such as lux or screen OPR, over time.
 */
public abstract class AmbientFilter {
    public final String mTag;
    public boolean mLoggingEnabled = false;

    AmbientFilter(String tag) {
        mTag = tag;
    }

    /**
     * Adds a reading taken at the given time in ms; a negative reading is rejected.
     */
    public boolean addValue(long time, float value) {
        if (value < 0.0f) {
            Log.w(mTag, "rejected negative value " + value);
            return false;
        }
        filter(time, value);
        return true;
    }

    /**
     * Returns the filtered value at the given time in ms, or -1 when there is no reading.
     */
    public abstract float getEstimate(long time);

    public abstract void clear();

    public void dump(PrintWriter pw) {
        pw.println("  " + mTag);
        pw.println("    mLoggingEnabled=" + mLoggingEnabled);
    }

    abstract void filter(long time, float value);

    /**
     * Averages the readings of the last mHorizon ms, each weighted by how long it held; within the
     * horizon the weight grows linearly with time, from mIntercept at its start, so later readings
     * count more.
     */
    public static class WeightedMovingAverageAmbientFilter extends AmbientFilter {
        public final int mHorizon;
        public final float mIntercept;
        public final ArrayList<Sample> mBuffer = new ArrayList<>();

        public WeightedMovingAverageAmbientFilter(String tag, int horizon, float intercept) {
            super(tag);
            mHorizon = horizon;
            mIntercept = intercept;
        }

        @Override
        void filter(long time, float value) {
            mBuffer.add(new Sample(time, value));
            prune(time);
        }

        @Override
        public float getEstimate(long time) {
            prune(time);
            if (mBuffer.isEmpty()) {
                return -1.0f;
            }
            final long start = time - mHorizon;
            double weightedSum = 0;
            double totalWeight = 0;
            for (int i = 0; i < mBuffer.size(); i++) {
                final Sample sample = mBuffer.get(i);
                // Seconds from the start of the horizon to where this reading began and ended.
                final double from = (Math.max(sample.time, start) - start) / 1000.0;
                final double to = ((i + 1 < mBuffer.size() ? mBuffer.get(i + 1).time : time)
                        - start) / 1000.0;
                final double weight = (to * to - from * from) / 2 + mIntercept * (to - from);
                weightedSum += weight * sample.value;
                totalWeight += weight;
            }
            if (totalWeight <= 0) {
                return mBuffer.get(mBuffer.size() - 1).value;
            }
            return (float) (weightedSum / totalWeight);
        }

        @Override
        public void clear() {
            mBuffer.clear();
        }

        @Override
        public void dump(PrintWriter pw) {
            super.dump(pw);
            pw.println("    mHorizon=" + mHorizon);
            pw.println("    mBuffer=" + mBuffer);
            pw.println("    mIntercept=" + mIntercept);
        }

        /** Drops the readings that ended before the horizon, keeping the one that spans its start. */
        private void prune(long time) {
            final long start = time - mHorizon;
            while (mBuffer.size() > 1 && mBuffer.get(1).time <= start) {
                mBuffer.remove(0);
            }
        }
    }

    /** One reading and the time it was taken. */
    public static final class Sample {
        public final long time;
        public final float value;

        Sample(long time, float value) {
            this.time = time;
            this.value = value;
        }

        @Override
        public String toString() {
            return value + " @ " + time;
        }
    }
}
