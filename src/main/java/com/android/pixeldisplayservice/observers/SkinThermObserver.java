/*
 * Holds the thermal service handle, the listener registered with it, the mDeviceHot event that
 * throttling notices reach, and a started flag.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.os.Handler;
import android.os.IThermalService;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Temperature;
import android.util.Log;

import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;

public final class SkinThermObserver {
    private static final String TAG = "PixelDisplayManager";

    public boolean mStarted;
    public IThermalService mThermalService;
    public SkinThermObserver$SkinThermalEventObserver mSkinThermalEventObserver;
    public Context mContext;
    public Event mDeviceHot = new Event();

    public SkinThermObserver(Context context, Handler handler) {
        mContext = context;
    }

    /**
     * Registers the throttling listener for skin temperatures; each notice reaches mDeviceHot.
     */
    public void startObserve() {
        if (mStarted) return;
        mThermalService = IThermalService.Stub.asInterface(
                ServiceManager.getService(Context.THERMAL_SERVICE));
        mSkinThermalEventObserver = new SkinThermObserver$SkinThermalEventObserver();
        mSkinThermalEventObserver.mDeviceHot = mDeviceHot;
        if (mThermalService != null) {
            try {
                mThermalService.registerThermalEventListenerWithType(mSkinThermalEventObserver,
                        Temperature.TYPE_SKIN);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to register thermal event listener", e);
            }
        }
        mStarted = true;
    }

    public void stopObserve() {
        if (!mStarted) return;
        if (mThermalService != null) {
            try {
                mThermalService.unregisterThermalEventListener(mSkinThermalEventObserver);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to unregister thermal event listener", e);
            }
        }
        mStarted = false;
    }

    public void dump(PrintWriter pw) {
        pw.println("  SkinThermObserver:");
        pw.println("    mStarted: " + mStarted);
        pw.println(mThermalService != null
                ? "    ThermalService avalaible" : "    ThermalService not avalaible");
    }

    /** The listener is told each time the device turns too hot or cools. */
    public ListenerId addListener(Event.Listener listener) {
        return mDeviceHot.addListener(listener);
    }

    public void removeListener(ListenerId id) {
        mDeviceHot.removeListener(id);
    }

    public boolean isDeviceTooHot() {
        return mContext.getSystemService(PowerManager.class).getCurrentThermalStatus()
                >= PowerManager.THERMAL_STATUS_MODERATE;
    }

    /**
     * The INNER-DISPLAY-DIFF temperature from the thermal service; Float.MIN_VALUE when the
     * service is missing, no sensor matches or the query throws. If several sensors match, the
     * last one wins.
     */
    public float getCurrentTemperature() {
        float temp = Float.MIN_VALUE;
        if (mThermalService != null) {
            try {
                for (Temperature temperature : mThermalService.getCurrentTemperatures()) {
                    if (temperature.getName().equals("INNER-DISPLAY-DIFF")) {
                        temp = temperature.getValue();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to get current temperatures", e);
            }
        }
        return temp;
    }
}
