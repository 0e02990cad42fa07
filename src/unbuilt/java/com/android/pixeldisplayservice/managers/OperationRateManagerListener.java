/*
 * Dispatches Event$Listener callbacks to the OperationRateManager in owner according to classId.
 * Id 0 takes a Boolean low-power flag from the event, id 1 re-reads the peak rate and any other id
 * re-reads the minimum rate. owner must be set before run is called.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event$Listener;

public final class OperationRateManagerListener implements Event$Listener {
    public OperationRateManager owner;
    public final byte classId;

    public OperationRateManagerListener(byte b) {
        this.classId = b;
    }

    @Override
    public final void run(Object obj) {
        OperationRateManager operationRateManager = this.owner;
        switch (this.classId) {
            case 0:
                // obj must be a Boolean here, or the cast throws.
                operationRateManager.setLowPowerMode(((Boolean) obj).booleanValue());
                return;
            case 1:
                operationRateManager.updatePeakRefreshRate();
                return;
            default:
                operationRateManager.updateMinRefreshRate();
                return;
        }
    }
}
