/*
 * Periodic task run on the manager's handler: it samples the adjusted brightness and the
 * INNER-DISPLAY-DIFF temperature, picks compensation and demura indices, and shows them at once or
 * after the debounce window. It always reschedules itself 60 seconds later, even after an
 * exception.
 */
package com.android.pixeldisplayservice.managers;

import android.os.IThermalService;
import android.os.SystemClock;
import android.os.Temperature;
import android.util.Log;

import java.lang.invoke.VarHandle;

public final class ThermalCompensationUpdateRunner implements Runnable {
    private static final String TAG = "PixelDisplayManager";

    ThermalCompensationManager owner;

    @Override
    public final void run() {
        try {
            final long currentTime = SystemClock.elapsedRealtime();

            final ThermalCompensationManager manager = owner;
            final float brightness = manager.mDisplayObserver.getAdjustBrightness();
            manager.mLastBrightness = brightness;

            // Read the display temperature difference reported by the thermal service
            final IThermalService thermalService = owner.mSkinThermObserver.mThermalService;
            // Float.MIN_VALUE is the smallest positive float; it stays as the temperature when the
            // service is null, no sensor matches, or the query throws. If several sensors match,
            // the last one wins.
            float temp = Float.MIN_VALUE;
            if (thermalService != null) {
                try {
                    for (Temperature temperature : thermalService.getCurrentTemperatures()) {
                        if (temperature.getName().equals("INNER-DISPLAY-DIFF")) {
                            temp = temperature.getValue();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            owner.mLastTemperature = temp;

            final int idx = owner.getThermalCompensationImageIndex(brightness, temp);

            Log.d(TAG, "Demura compensation lookup image table, Brightness: " + brightness);
            final float[] demuraBrightConditions = owner.mDemuraBrightConditions;
            // Picks the first demura threshold at or above the brightness; stays -1 when
            // brightness exceeds all thresholds or the demura tables are absent.
            int demuraIndex = -1;
            if (demuraBrightConditions != null && owner.mDemuraImageBuffers != null) {
                for (int i = 0; i < demuraBrightConditions.length; i++) {
                    if (brightness <= demuraBrightConditions[i]) {
                        demuraIndex = i;
                        break;
                    }
                }
            }
            final int demuraIdx = demuraIndex;

            // Cancels a previously debounced show so only the newest indices are displayed.
            final Runnable showImageRunner = manager.mShowImageRunner;
            if (showImageRunner != null) {
                manager.mHandler.removeCallbacks(showImageRunner);
            }

            // Earliest time the next image change is allowed; for example, last change at 10,000
            // ms, debounce 3,000 and now 11,500 posts the show after 1,500 ms.
            final long delay = manager.mLastShowImageTimeStamp
                    + manager.mAmbientBrightnessChangedDebounceMS;

            if (currentTime >= delay) {
                manager.showImage(idx, demuraIdx, false);
            } else {

                final Runnable runnable = new Runnable() {
                        public final void run() {
                        owner.showImage(idx, demuraIdx, false);
                        }
                        };

                    // Commit previous operations to prevent out-of-order execution
                VarHandle.storeStoreFence();

                manager.mShowImageRunner = runnable;

                manager.mHandler.postDelayed(runnable, delay - currentTime);
            }
        } finally {
            owner.mHandler.postDelayed(owner.mUpdateRunner, 60 * 1000);
        }
    }
}
