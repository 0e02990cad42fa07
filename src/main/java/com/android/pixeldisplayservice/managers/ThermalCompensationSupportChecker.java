/*
 * Validates the thermal compensation configuration before the manager uses it. call() checks in
 * order that the table sizes agree, that the configured display unique id matches the owner's
 * display observer, that the window manager and layout exist, and that the tables are non-empty,
 * logging and returning FALSE at the first failure. All fields, including owner and its
 * mDisplayObserver, must be set before call().
 */
package com.android.pixeldisplayservice.managers;

import android.util.Log;
import android.view.WindowManager;

import com.android.pixeldisplayservice.CompensationLayout;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class ThermalCompensationSupportChecker implements Callable<Boolean> {
    private static final String TAG = "PixelDisplayManager";

    float[] compensationBrightConditions;
    ArrayList<ArrayList<Float>> compensationTempConditions;
    int[] compensationImageIds;
    String supportedUniqueId;
    ThermalCompensationManager owner;

    WindowManager windowManager;
    CompensationLayout layout;

    public Boolean call() {
        final CompensationLayout layout = this.layout;
        final SingleDisplayObserver displayObserver = owner.mDisplayObserver;
        final String uniqueId = supportedUniqueId;

        final float[] brightConditions = compensationBrightConditions;
        final ArrayList<ArrayList<Float>> tempConditions = compensationTempConditions;

        // Sums the sizes of all temperature rows; for rows [[1, 3], [2]] this gives 3, so exactly
        // 3 image ids and 2 brightness thresholds are required.
        final int tempCondCnt = (Integer)
                tempConditions.stream().map(new ThermalCompensationFunction((byte) 1))
                .reduce((a, b) -> Integer.sum((Integer) a, (Integer) b)).orElse(0);

        if (tempCondCnt != compensationImageIds.length
                || tempConditions.size() != brightConditions.length) {

            Log.e(TAG, String.format("The configurations of ThermalCompensation is wrong."
                    + "\n  tempCondCnt: %d\n  compensationTempConditions.size: %d\n  "
                    + "compensationImageIds.length: %d\n  compensationBrightConditions.length: %d",
                    tempCondCnt, tempConditions.size(), compensationImageIds.length,
                    brightConditions.length));
            return Boolean.FALSE;

        } else if (!Objects.equals(uniqueId, displayObserver.mUniqueId)) {

            Log.w(TAG, "ThermalCompensationManager DOES NOT support"
                    + " the display uniqueId: "
                    + displayObserver.mUniqueId + " vs " + uniqueId);
            return Boolean.FALSE;

        } else if (windowManager == null || layout == null) {

            Log.e(TAG, "Shouldn't be null:\n  windowManager: "
                    + (windowManager == null) + "\n  layout: "
                    + (layout == null));
            return Boolean.FALSE;

        } else if (tempConditions.isEmpty() || brightConditions.length <= 0
                || compensationImageIds.length <= 0) {

            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }
}
