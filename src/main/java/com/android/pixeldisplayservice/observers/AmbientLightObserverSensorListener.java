/*
 * Light sensor listener that treats every reading as a possible status change and zeroes
 * mLastSensorData when its callbacks are removed.
 */
package com.android.pixeldisplayservice.observers;

class AmbientLightObserverSensorListener extends AmbientLightObserver.LightSensorEventListener {
    final AmbientLightObserver observer;

    AmbientLightObserverSensorListener(AmbientLightObserver observer) {
        super(observer);
        this.observer = observer;
    }

    @Override
    public void removeCallbacks() {
        super.removeCallbacks();
        this.mLastSensorData = 0.0f;
    }

    @Override
    protected boolean checkPossibleStatusChange(float value) {
        return true;
    }
}
