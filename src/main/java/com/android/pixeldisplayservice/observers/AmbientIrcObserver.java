/*
 * Smooths ambient light readings with the inherited brightness filter and passes each new estimate
 * to the IRC listeners. Sensor events and the periodic requery both end in processSensorData,
 * which stores the estimate and triggers mUpdateIrc with it. Because checkPossibleStatusChange
 * returns true, the requery keeps running every interval while the sensor is registered.
 * stopObserve cancels the requery, unregisters the sensor, and clears both the filter history and
 * the last estimate.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.util.Log;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;

public class AmbientIrcObserver extends AmbientLightObserver {

    private final Event mUpdateIrc = new Event();

    public AmbientIrcObserver(Context context, Handler handler, int interval, Sensor lightSensor) {
        super(context, handler, interval, lightSensor);
    }

    @Override
    public void stopObserve() {
        if (!mRegistered) return;

        if (PixelDisplayManager.DEBUG) Log.d(TAG, "Unregister AmbientIrcObserver");
        mLightSensorListener.removeCallbacks();
        mSensorManager.unregisterListener(mLightSensorListener);
        mRegistered = false;
        mAmbientFilter.clear();
        // Zeroed so that dump and getLastFilteredData do not report an old estimate after
        // observation stops.
        mLastFilteredData = 0;
    }

    public void dump(PrintWriter writer) {
        writer.println("    AmbientIrcObserver:");
        writer.println("      mRegistered: " + mRegistered);
        writer.println("      mLastFilteredData: " + mLastFilteredData);
        mLightSensorListener.dump(writer);
    }

    @Override
    protected void processSensorData(long time) {
        mLastFilteredData = mAmbientFilter.getEstimate(time);
        mUpdateIrc.trigger(getLastFilteredData());
    }

    @Override
    public LightSensorEventListener getListener() {
        return new LightSensorEventListener(this) {
            @Override
            public void removeCallbacks() {
                super.removeCallbacks();
                // Also forgets the last raw reading when the pending requery is cancelled.
                mLastSensorData = 0;
            }

            @Override
            protected boolean checkPossibleStatusChange(float lightData) {
                // With true here, the requery runnable reposts itself after every run, so the
                // estimate is recomputed every mIntervalMs even when no new sensor event arrives.
                return true; // Always change on IRC
            }
        };
    }

    public ListenerId addUpdateIrcListener(Event.Listener r) {
        return mUpdateIrc.addListener(r);
    }

    public void removeUpdateIrcListener(ListenerId id) {
        mUpdateIrc.removeListener(id);
    }
}
