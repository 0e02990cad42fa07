/*
 * Smooths ambient light with the inherited brightness filter and passes each new estimate to the
 * Za listeners through mUpdateZa. Whether the periodic requery continues is left to a
 * caller-supplied function, which receives the last raw lux reading after every processing pass.
 * stopObserve cancels the requery, unregisters the sensor and clears the filter.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.util.Log;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.util.function.Function;

public class AmbientZonalAttCompObserver extends AmbientLightObserver {

    private final Event mUpdateZa = new Event();

    /**
     * Stored as a raw Function and cast on each call. It must return a non-null Boolean, or
     * unboxing throws NullPointerException.
     */
    final Function mCheckPossibleStatusChange;
    public AmbientZonalAttCompObserver(
            Context context, Handler handler, int interval, Sensor lightSensor,
            Function<Float, Boolean> checkPossibleStatusChange) {
        super(context, handler, interval, lightSensor);
        // Assigned after the super constructor has already built the listener. This works because
        // the listener reads the field only when a check runs.
        mCheckPossibleStatusChange = checkPossibleStatusChange;
    }

    @Override
    public void stopObserve() {
        if (!mRegistered) return;

        if (PixelDisplayManager.DEBUG) Log.d(TAG, "Unregister AmbientZonalAttCompObserver");
        mLightSensorListener.removeCallbacks();
        mSensorManager.unregisterListener(mLightSensorListener);
        mRegistered = false;
        // mLastFilteredData is not reset here, so getLastFilteredData still returns the last
        // estimate after stopping.
        mAmbientFilter.clear();
    }

    @Override
    protected void processSensorData(long time) {
        mLastFilteredData = mAmbientFilter.getEstimate(time);
        mUpdateZa.trigger(getLastFilteredData());
    }

    @Override
    public LightSensorEventListener getListener() {
        return new LightSensorEventListener(this) {
            @Override
            public void removeCallbacks() {
                super.removeCallbacks();
                // Forgets the last raw reading when the pending requery is cancelled.
                mLastSensorData = 0;
            }

            @Override
            protected boolean checkPossibleStatusChange(float lightData) {
                return (Boolean) mCheckPossibleStatusChange.apply(lightData);
            }
        };
    }

    public ListenerId addUpdateZaListener(Event.Listener r) {
        return mUpdateZa.addListener(r);
    }

    public void removeUpdateZaListener(ListenerId id) {
        mUpdateZa.removeListener(id);
    }
}
