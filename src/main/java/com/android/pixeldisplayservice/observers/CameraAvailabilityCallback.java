/*
 * Mirrors camera open and close events into the observer: each one sets mEnabled first and then
 * fires mCameraOn with the new value.
 */
package com.android.pixeldisplayservice.observers;

import android.hardware.camera2.CameraManager;

public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    public final CameraObserver observer;

    @Override
    public final void onCameraClosed(String cameraId) {
        CameraObserver cameraObserver = this.observer;
        cameraObserver.mEnabled = false;
        cameraObserver.mCameraOn.trigger(Boolean.valueOf(cameraObserver.mEnabled));
    }

    @Override
    public final void onCameraOpened(String cameraId, String packageId) {
        CameraObserver cameraObserver = this.observer;
        cameraObserver.mEnabled = true;
        cameraObserver.mCameraOn.trigger(Boolean.valueOf(cameraObserver.mEnabled));
    }

    public CameraAvailabilityCallback(CameraObserver cameraObserver) {
        this.observer = cameraObserver;
    }
}
