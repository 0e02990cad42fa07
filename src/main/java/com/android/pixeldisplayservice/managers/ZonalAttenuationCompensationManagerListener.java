/*
 * Event listener whose behavior depends on the byte given to its constructor; owner holds the
 * manager it acts on. Cases 1 and 6 re-evaluate compensation on every event, 2 only while the
 * screen is on, and 5 only when the event value is 0. Cases 3 and 4 refresh ambient-sensor
 * observing. Case 0 first stores the new OPR data list.
 */
package com.android.pixeldisplayservice.managers;

import android.util.Log;

import com.android.pixeldisplayservice.utils.Event;

import java.util.ArrayList;

public final class ZonalAttenuationCompensationManagerListener implements Event.Listener {
    public ZonalAttenuationCompensationManager owner;
    public final byte classId;

    public ZonalAttenuationCompensationManagerListener(byte b) {
        this.classId = b;
    }

    @Override
    public final void run(Object obj) {
        switch (this.classId) {
            case 0:
                // OPR data arriving while the observer is unregistered is dropped without a
                // re-evaluation.
                if (this.owner.mScreenOprObserverRegistered) {
                    this.owner.mScreenOprDataArrayList = (ArrayList) obj;
                    this.owner.onZonalAttStatusChange();
                    return;
                }
                return;
            case 1:
                this.owner.onZonalAttStatusChange();
                return;
            case 2:
                ZonalAttenuationCompensationManager zonalAttenuationCompensationManager = this.owner;
                if (zonalAttenuationCompensationManager.mDisplayObserver.isScreenOn()) {
                    zonalAttenuationCompensationManager.onZonalAttStatusChange();
                    return;
                }
                return;
            case 3:
                this.owner.updateZonalAttCompSensorStatus();
                return;
            case 4:
                this.owner.updateZonalAttCompSensorStatus();
                return;
            case 5:
                ZonalAttenuationCompensationManager zonalAttenuationCompensationManager2 = this.owner;
                Integer num = (Integer) obj;
                if (num.intValue() != 0) {
                    return;
                }
                zonalAttenuationCompensationManager2.onZonalAttStatusChange();
                return;
            case 6:
                this.owner.onZonalAttStatusChange();
                return;
            default:
                ZonalAttenuationCompensationManager zonalAttenuationCompensationManager3 = this.owner;
                // Any other byte treats the event as an on or off switch: true enables and
                // re-evaluates at once, and false disables.
                if (((Boolean) obj).booleanValue()) {
                    zonalAttenuationCompensationManager3.enable();
                    zonalAttenuationCompensationManager3.onZonalAttStatusChange();
                    Log.i("PixelDisplayManager", "Set ZonalAttenuationCompensationManager Start!!!");
                    return;
                }
                zonalAttenuationCompensationManager3.disable();
                Log.i("PixelDisplayManager", "Set ZonalAttenuationCompensationManager Stop!!!");
                return;
        }
    }
}
