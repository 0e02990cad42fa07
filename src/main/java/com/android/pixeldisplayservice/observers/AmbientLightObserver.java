/*
 * Base for observers that register a light sensor, smooth raw lux through an AmbientFilter, and
 * re-evaluate the filtered estimate on a handler. Each sensor event adds the reading to the
 * filter, cancels any pending requery and calls processSensorData. If the listener's
 * checkPossibleStatusChange approves, it then posts a requery that repeats the processing every
 * mIntervalMs until the check returns false or callbacks are removed. Subclasses override
 * processSensorData to publish results, getListener to set the requery condition, and postStarted
 * to add subscriptions once the sensor is registered. Sensor delivery and requery posts both use
 * the handler passed in.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.filter.AmbientFilter;
import com.android.pixeldisplayservice.filter.AmbientFilterFactory;

import java.io.PrintWriter;

public class AmbientLightObserver {

    static final String TAG = "PixelDisplayManager";

    private final boolean DEBUGV = false;

    private final Context mContext;
    final Handler mHandler;
    final int mIntervalMs;
    protected boolean mRegistered;

    protected final AmbientFilter mAmbientFilter;
    protected float mLastFilteredData;
    /**
     * Fraction read from resources. Listeners use it to compare the estimate against the raw
     * reading.
     */
    protected final float mLightSensorDeviation;

    private final Sensor mLightSensor;
    protected final SensorManager mSensorManager;
    protected final LightSensorEventListener mLightSensorListener;

    public AmbientLightObserver(Context context, Handler handler, AmbientFilter filter,
              int interval, Sensor lightSensor) {
        mContext = context;
        mHandler = handler;
        mAmbientFilter = filter;
        mIntervalMs = interval;

        mSensorManager = mContext.getSystemService(SensorManager.class);
        mLightSensor = lightSensor;
        mLightSensorDeviation = mContext.getResources().getFloat(
                R.dimen.config_LightSensor_Deviation);

        // getListener is overridable and is called here, before any subclass fields are assigned.
        // Overrides must not read those fields while constructing the listener, only later when
        // its callbacks run.
        mLightSensorListener = getListener();
    }

    public AmbientLightObserver(Context context, Handler handler,
                int interval, Sensor lightSensor) {
        // Uses the brightness filter built from resources under the TAG name.
        this(context, handler, AmbientFilterFactory.createBrightnessFilter(TAG, context.getResources()),
                interval, lightSensor);
    }

    public void startObserve() {
        // Repeated starts are ignored while registered.
        if (mRegistered) return;

        if (PixelDisplayManager.DEBUG) {
            Log.d(TAG, "Register light sensor");
        }
        // Without a sensor the observer stays unregistered, so stopObserve later does nothing and
        // postStarted never runs.
        if (mLightSensor == null) {
            Log.e(TAG, "Light sensor not available");
            return;
        }
        if (PixelDisplayManager.DEBUG) Log.d(TAG, "Ambient sensor info : " + mLightSensor);
        // registerListener takes its sampling period in microseconds. For example, a 250 ms
        // interval becomes 250000.
        mSensorManager.registerListener(mLightSensorListener, mLightSensor, mIntervalMs * 1000,
                mHandler);
        mRegistered = true;

        // Runs only after a successful registration.
        postStarted();
    }

    protected void postStarted() { };

    public void stopObserve() {
        if (!mRegistered) return;

        if (PixelDisplayManager.DEBUG) Log.d(TAG, "Unregister AmbientLightObserver");
        // The pending requery is cancelled before unregistering so it cannot keep reprocessing
        // after stop. Clearing the filter makes the next start begin without old samples.
        mLightSensorListener.removeCallbacks();
        mSensorManager.unregisterListener(mLightSensorListener);
        mRegistered = false;
        mAmbientFilter.clear();
    }

    public LightSensorEventListener getListener() {
        return new LightSensorEventListener(this) {
            @Override
            public void removeCallbacks() {
                super.removeCallbacks();
                mLastSensorData = 0;
            }

            @Override
            protected boolean checkPossibleStatusChange(float lightData) {
                // The base listener always reschedules the requery.
                return true;
            }
        };
    }

    protected void processSensorData(long time) {
        mLastFilteredData = mAmbientFilter.getEstimate(time);
    }

    /**
     * Feeds raw readings into the observer's filter and runs a self-reposting requery that keeps
     * reprocessing the estimate between sensor events.
     */
    public abstract static class LightSensorEventListener implements SensorEventListener {

        protected float mLastSensorData;
        Runnable mRequeryFilterRunnable;
        final AmbientLightObserver lightObserver;

        protected LightSensorEventListener(AmbientLightObserver observer) {
            lightObserver = observer;
            mRequeryFilterRunnable = new Runnable() {
                @Override
                public void run() {
                    final long curTime = SystemClock.elapsedRealtime();
                    // No sample is added here. The estimate is only recomputed for the current
                    // time from the samples already in the filter.
                    lightObserver.processSensorData(curTime);
                    // Checks against the last raw reading, because the requery has no new value.
                    if (checkPossibleStatusChange(mLastSensorData)) {
                      lightObserver.mHandler.postDelayed(mRequeryFilterRunnable,
                                lightObserver.mIntervalMs);
                    };
                }
            };
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            mLastSensorData = event.values[0];

            final long curTime = SystemClock.elapsedRealtime();
            // Samples are timestamped with elapsedRealtime, the same clock the requery uses, so
            // filter times and query times stay comparable.
            lightObserver.mAmbientFilter.addValue(curTime, mLastSensorData);

            // Removing before reposting leaves at most one pending requery for this listener.
            lightObserver.mHandler.removeCallbacks(mRequeryFilterRunnable);
            lightObserver.processSensorData(curTime);

            if (checkPossibleStatusChange(mLastSensorData)) {
                lightObserver.mHandler.postDelayed(mRequeryFilterRunnable, lightObserver.mIntervalMs);
            };
        }

        protected abstract boolean checkPossibleStatusChange(float lightData);

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void removeCallbacks() {
            lightObserver.mHandler.removeCallbacks(mRequeryFilterRunnable);
        }

        public float getLastSensorData() {
            return mLastSensorData;
        }

        public void dump(PrintWriter writer) {
            writer.println("      LightSensorListener:");
            writer.println("        mLastSensorData: " + mLastSensorData);
        }
    }

    public float getLastFilteredData() {
        return mLastFilteredData;
    }

    public void onLuxThresholdsChange() {
        // Logs unconditionally, then reprocesses at the current time so a changed threshold
        // applies without waiting for a sensor event.
        Log.d(TAG, "AmbientLightObserver: onLuxThresholdsChange()");
        processSensorData(SystemClock.elapsedRealtime());
    }

    public float getLastSensorData() {
        return mLightSensorListener.getLastSensorData();
    }
}
