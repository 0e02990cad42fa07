/*
 * Routes callbacks from the shared Event$Listener mechanism to the LbeSwitchManager held in owner,
 * choosing the action by the classId fixed at construction. owner must be assigned before run is
 * called, because every branch dereferences it. Ids 0 to 3 re-evaluate sensor gating and id 4
 * pushes the filter's current estimate. Id 5 handles a Boolean toggle, and any other id handles a
 * Float lux sample.
 */
package com.android.pixeldisplayservice.managers;

import android.hardware.display.BrightnessInfo;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.pixeldisplayservice.observers.AmbientLbeObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.utils.Event$Listener;

public final class LbeSwitchManagerListener implements Event$Listener {
    public LbeSwitchManager owner;
    public final byte classId;

    public LbeSwitchManagerListener(byte b) {
        this.classId = b;
    }

    @Override
    public final void run(Object obj) {
        LbeSwitchManager lbeSwitchManager = this.owner;
        switch (this.classId) {
            case 0:
                lbeSwitchManager.updateLbeSensorStatus();
                return;
            case 1:
                lbeSwitchManager.updateLbeSensorStatus();
                return;
            case 2:
                lbeSwitchManager.updateLbeSensorStatus();
                return;
            case 3:
                lbeSwitchManager.updateLbeSensorStatus();
                return;
            case 4:
                AmbientLbeObserver ambientLbeObserver = lbeSwitchManager.mAmbientLbeObserver;
                // The estimate is taken at the current elapsedRealtime and pushed only while the
                // observer's mRequestLbe flag is set.
                if (ambientLbeObserver.mRequestLbe) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    lbeSwitchManager.updateAmbientLight(ambientLbeObserver.mAmbientFilter.getEstimate(elapsedRealtime));
                    return;
                }
                return;
            case 5:
                lbeSwitchManager.getClass();
                // obj must be a Boolean here, or the cast throws. True asks for slot 1 and
                // immediately sends the last filtered lux so the HAL has a current value.
                if (((Boolean) obj).booleanValue()) {
                    lbeSwitchManager.request((byte) 1, 1);
                    lbeSwitchManager.updateAmbientLight(lbeSwitchManager.mAmbientLbeObserver.mLastFilteredData);
                    return;
                }
                // False withdraws slots 1, 2 and 4 together, the same set the sensor-off path in
                // updateLbeSensorStatus clears.
                lbeSwitchManager.request((byte) 1, 0);
                lbeSwitchManager.request((byte) 2, 0);
                lbeSwitchManager.request((byte) 4, 0);
                return;
            default:
                // obj must be a Float for this branch.
                Float f = (Float) obj;
                SingleDisplayObserver singleDisplayObserver = lbeSwitchManager.mDisplayObserver;
                // Slot 2 follows the display's HBM mode: 1 asks for it and any other mode
                // withdraws.
                lbeSwitchManager.request((byte) 2, singleDisplayObserver.getHbmMode() == 1 ? 1 : 0);
                if (!IrcModeManager.mIrcModeSupported) {
                    // Without IRC mode support, slot 4 is requested while the last filtered lux is
                    // above 10000, so 10001 sets it and 10000 clears it.
                    lbeSwitchManager.request((byte) 4, lbeSwitchManager.mAmbientLbeObserver.mLastFilteredData > 10000.0f ? 1 : 0);
                }
                // A requested lux stream forwards every sample with no brightness check.
                if (lbeSwitchManager.mIsLuxStreamRequested) {
                    lbeSwitchManager.updateAmbientLight(f.floatValue());
                    return;
                }
                SettingsObserver settingsObserver = lbeSwitchManager.mSettingsObserver;
                BrightnessInfo brightnessInfo = singleDisplayObserver.getBrightnessInfo();
                // Screen brightness is read as 0 to 255 with a default of 0 and scaled to a ratio.
                // For example, 204 gives 0.8.
                float currentBrightnessRatio = ((float) Settings.System.getIntForUser(settingsObserver.mContext.getContentResolver(), "screen_brightness", 0, settingsObserver.mCurrentUserId)) / 255.0f;
                // The sample is sent only when brightness is near the maximum or HBM mode is 2.
                // For example, a ratio of 0.8 with a brightnessMaximum of 1.0 and a threshold of
                // 0.75 passes because 0.8 is at least 0.75. A null BrightnessInfo leaves only the
                // HBM check.
                if ((brightnessInfo != null && currentBrightnessRatio >= brightnessInfo.brightnessMaximum * settingsObserver.mScreenBrightnessThreshold) || singleDisplayObserver.getHbmMode() == 2) {
                    lbeSwitchManager.updateAmbientLight(f.floatValue());
                    return;
                }
                return;
        }
    }
}
