/*
 * Feeds raw light readings into the owning observer's filter and drives re-evaluation: each
 * reading is timestamped, added and processed at once, and a runnable on the observer's handler
 * then repeats the processing every mIntervalMs while checkPossibleStatusChange says the outcome
 * could still change. Subclasses supply that check and may extend removeCallbacks.
 */
package com.android.pixeldisplayservice.observers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

import java.io.PrintWriter;

public abstract class LightSensorEventListener implements SensorEventListener {
    /**
     * Raw first sensor value, not the filtered one; the requery checks are made against it.
     */
    public float mLastSensorData;
    public final AmbientLightObserver observer;
    // Re-evaluates the filter while readings may still change the status.
    public final Runnable mRequeryFilterRunnable = new Runnable() {
        @Override
        public final void run() {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            observer.processSensorData(elapsedRealtime);
            // Checks the latest raw reading, so the loop keeps judging the same input until a new
            // reading arrives.
            if (checkPossibleStatusChange(mLastSensorData)) {
                observer.mHandler.postDelayed(this, observer.mIntervalMs);
            }
        }
    };

    public boolean checkPossibleStatusChange(float lightData) {
        return true;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void dump(PrintWriter printWriter) {
        printWriter.println("      LightSensorListener:");
        printWriter.println("        mLastSensorData: " + this.mLastSensorData);
    }

    public void removeCallbacks() {
        this.observer.mHandler.removeCallbacks(this.mRequeryFilterRunnable);
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // Only values[0] of the event is read.
        this.mLastSensorData = sensorEvent.values[0];
        long elapsedRealtime = SystemClock.elapsedRealtime();
        this.observer.mAmbientFilter.addValue(elapsedRealtime, this.mLastSensorData);
        // Cancelling before reposting keeps at most one requery pending and restarts the interval
        // from this reading; without it each reading would add another loop.
        this.observer.mHandler.removeCallbacks(this.mRequeryFilterRunnable);
        this.observer.processSensorData(elapsedRealtime);
        if (checkPossibleStatusChange(this.mLastSensorData)) {
            this.observer.mHandler.postDelayed(this.mRequeryFilterRunnable, this.observer.mIntervalMs);
        }
    }

    public LightSensorEventListener(AmbientLightObserver ambientLightObserver) {
        this.observer = ambientLightObserver;
    }
}
