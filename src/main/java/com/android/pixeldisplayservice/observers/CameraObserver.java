/*
 * Tracks camera use through CameraManager availability callbacks delivered on the given handler.
 * Each open or close event updates mEnabled and fires mCameraOn with true or false. The flag
 * follows the most recent event for any camera id, so one close reports false even if another
 * camera remains open. Listeners subscribe through addListener and removeListener.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

public final class CameraObserver {

    /**
     * Both callbacks write the flag before triggering listeners, so a listener that calls
     * isCameraOn sees the new value.
     */
    private final CameraManager.AvailabilityCallback mCameraCallback =
            new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraOpened(String id, String packageName) {
                    mEnabled = true;
                    mCameraOn.trigger(true);
                }

                @Override
                public void onCameraClosed(String id) {
                    mEnabled = false;
                    mCameraOn.trigger(false);
                }
            };

    final Event mCameraOn = new Event();
    private final CameraManager mCameraManager;
    /**
     * Starts false and changes only through the availability callbacks.
     */
    boolean mEnabled = false;
    private final Handler mHandler;

    public CameraObserver(Context context, Handler handler) {
        mCameraManager = context.getSystemService(CameraManager.class);
        mHandler = handler;
    }

    public void startObserve() {
        // Callbacks run on mHandler.
        mCameraManager.registerAvailabilityCallback(mCameraCallback, mHandler);
    }

    /**
     * mEnabled keeps its last value after unregistering.
     */
    public void stopObserve() {
        mCameraManager.unregisterAvailabilityCallback(mCameraCallback);
    }

    public boolean isCameraOn() {
        return mEnabled;
    }

    public ListenerId addListener(Event.Listener r) {
        return mCameraOn.addListener(r);
    }

    public void removeListener(ListenerId id) {
        mCameraOn.removeListener(id);
    }
}
