/*
 * Dispatches Event$Listener callbacks to the OperationRateManager in f$0 according to $r8$classId.
 * Id 0 takes a Boolean low-power flag from the event, id 1 re-reads the peak rate and any other id
 * re-reads the minimum rate. f$0 must be set before run is called.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event$Listener;

public final class OperationRateManager$$ExternalSyntheticLambda0 implements Event$Listener {
    public OperationRateManager f$0;
    public final byte $r8$classId;

    public OperationRateManager$$ExternalSyntheticLambda0(byte b) {
        this.$r8$classId = b;
    }

    @Override
    public final void run(Object obj) {
        OperationRateManager operationRateManager = this.f$0;
        switch (this.$r8$classId) {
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
