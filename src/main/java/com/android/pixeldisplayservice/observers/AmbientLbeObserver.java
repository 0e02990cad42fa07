/*
 * Decides whether LBE should be requested by comparing a filtered lux estimate against the
 * lbe_lux_switch_threshold device-config value. Each estimate goes through updateLbeState:
 * crossing the threshold flips mRequestLbe and fires mSwitchLbe, and while LBE is requested every
 * estimate also fires mUpdateLbe. After the sensor is registered, postStarted subscribes to
 * threshold and HBM-mode changes, and both of them rerun the evaluation at the current time.
 * stopObserve removes those subscriptions, unregisters the sensor and clears the request.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.filter.AmbientFilterFactory;
import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

public final class AmbientLbeObserver extends AmbientLightObserver {

    private static final String LBE_LUX_SWITCH_THRESHOLD = "lbe_lux_switch_threshold";

    /**
     * Current LBE request state. stopObserve resets it to false without firing mSwitchLbe.
     */
    boolean mRequestLbe = false;
    private final boolean mLbeSupported;

    private ListenerId mLbeLuxSwitchThresholdListenerId = null;
    private final DeviceConfigObserver mDeviceConfigObserver;

    private ListenerId mHbmListenerId = null;
    private final SingleDisplayObserver mDisplayObserver;

    private final Event mSwitchLbe = new Event();
    private final Event mUpdateLbe = new Event();

    public AmbientLbeObserver(Context context, Handler handler,
              IDisplay pixelDisplay, Sensor lightSensor, int interval,
              DeviceConfigObserver deviceConfigObserver, SingleDisplayObserver displayObserver) {
        super(context, handler, AmbientFilterFactory.createAmbientFilter("Lbe", 3000, 10.0F),
                interval, lightSensor);
        // Queried once here. isLbeSupported and the threshold listener use this cached answer.
        mLbeSupported = getLbeSupported(pixelDisplay);
        mDeviceConfigObserver = deviceConfigObserver;
        mDisplayObserver = displayObserver;
    }

    /**
     * Returns false when pixelDisplay is null, or when the call throws RemoteException or
     * UnsupportedOperationException (the exception is logged).
     */
    public static boolean getLbeSupported(IDisplay pixelDisplay) {
        boolean supported = false;
        if (pixelDisplay != null) {
            try {
                supported = pixelDisplay.isLbeSupported();
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to call isLbeSupported", e);
            }
        }
        return supported;
    }

    @Override
    protected void postStarted() {
        // The null checks keep a restart from subscribing twice. stopObserve nulls the ids, so the
        // next start subscribes again.
        if (mLbeLuxSwitchThresholdListenerId == null) {
            mLbeLuxSwitchThresholdListenerId = mDeviceConfigObserver
                .addFloatPropertyListener(LBE_LUX_SWITCH_THRESHOLD,
                        PixelDisplayManager.mLbeLuxSwitchThresholdDefault, threshold -> {
                          // Threshold changes are ignored when LBE is unsupported. Otherwise the
                          // current estimate is reprocessed so the new threshold takes effect
                          // without waiting for a sensor event.
                          if (!mLbeSupported) return;
                          onLuxThresholdsChange();
                        });
        }
        if (mHbmListenerId == null) {
            // The callback ignores the new mode and only reprocesses the estimate, which re-fires
            // mUpdateLbe while LBE is requested.
            mHbmListenerId = mDisplayObserver.addHbmListener(
                    mDisplayObserver.getHbmMode(), mode -> onHbmModeChange());
        }
    }

    @Override
    public void stopObserve() {
        if (!mRegistered) return;

        if (PixelDisplayManager.DEBUG) Log.d(TAG, "Unregister AmbientLbeObserver");
        // Removes both subscriptions added in postStarted, then tears down the sensor side the
        // same way the base class does.
        if (mHbmListenerId != null) {
            mDisplayObserver.removeHbmListener(mHbmListenerId);
            mHbmListenerId = null;
        }
        if (mLbeLuxSwitchThresholdListenerId != null) {
            mDeviceConfigObserver.removeFloatPropertyListener(LBE_LUX_SWITCH_THRESHOLD,
                    mLbeLuxSwitchThresholdListenerId);
            mLbeLuxSwitchThresholdListenerId = null;
        }
        mLightSensorListener.removeCallbacks();
        mSensorManager.unregisterListener(mLightSensorListener);
        mRegistered = false;
        mAmbientFilter.clear();
        mRequestLbe = false;
    }

    @Override
    protected void processSensorData(long time) {
        mLastFilteredData = mAmbientFilter.getEstimate(time);
        // Every path into this method (sensor event, requery, threshold change, HBM change) ends
        // in updateLbeState.
        updateLbeState();
    }

    private void onHbmModeChange() {
        processSensorData(SystemClock.elapsedRealtime());
    }

    /**
     * Reads the device-config value on every call and falls back to the default when the property
     * is unset.
     */
    final float getLbeLuxSwitchThreshold() {
        return DeviceConfigObserver.getFloat(
                mDeviceConfigObserver, LBE_LUX_SWITCH_THRESHOLD)
                    .orElse(PixelDisplayManager.mLbeLuxSwitchThresholdDefault);
    }

    @Override
    public LightSensorEventListener getListener() {
        return new LightSensorEventListener(this) {
            @Override
            protected boolean checkPossibleStatusChange(float lightData) {
                // Requested and raw lux at or below the threshold: keep requerying so the filtered
                // estimate can drop below the threshold and switch LBE off.
                if (mRequestLbe && (lightData <= getLbeLuxSwitchThreshold())) {
                    return true;
                }
                // Not requested and raw lux at or above the threshold: keep requerying so the
                // estimate can rise to the threshold and switch LBE on.
                if (!mRequestLbe && (lightData >= getLbeLuxSwitchThreshold())) {
                    return true;
                }
                // While LBE is requested, keep requerying until the estimate is within the
                // deviation fraction of the raw reading. Example: deviation 0.1 and reading 200
                // continue while the estimate is >= 220 or <= 180, so mUpdateLbe keeps tracking
                // the settling value.
                if (mRequestLbe && ((mLastFilteredData >= (lightData * (1 + mLightSensorDeviation)))
                                || (mLastFilteredData <= (lightData * (1 - mLightSensorDeviation))))) {
                    return true;
                }
                // Stops the requery chain. The next sensor event restarts it.
                return false;
            }
        };
    }

    /**
     * Computes a fresh estimate without storing it or firing any event.
     */
    public float getLbeFilterSensorData(long time) {
        return mAmbientFilter.getEstimate(time);
    }

    public boolean isLbeSupported() {
        return mLbeSupported;
    }

    public boolean isLbeEnabled() {
        return mRequestLbe;
    }

    private void updateLbeState() {
        // Uses >=, so an estimate exactly equal to the threshold requests LBE.
        final boolean shouldRequestLbe = getLastFilteredData() >= getLbeLuxSwitchThreshold();
        if (mRequestLbe != shouldRequestLbe) {
            mRequestLbe = shouldRequestLbe;
            mSwitchLbe.trigger(mRequestLbe);
        }
        // Fires on every estimate while LBE is requested, including the one that just switched it
        // on (after mSwitchLbe).
        if (mRequestLbe) mUpdateLbe.trigger(getLastFilteredData());
    }

    public ListenerId addSwitchLbeListener(Event.Listener r) {
        return mSwitchLbe.addListener(r);
    }

    public void removeSwitchLbeListener(ListenerId id) {
        mSwitchLbe.removeListener(id);
    }

    public ListenerId addUpdateLbeListener(Event.Listener r) {
        return mUpdateLbe.addListener(r);
    }

    public void removeUpdateLbeListener(ListenerId id) {
        mUpdateLbe.removeListener(id);
    }
}
