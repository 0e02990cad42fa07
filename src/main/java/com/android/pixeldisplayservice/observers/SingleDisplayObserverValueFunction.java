/*
 * Picks one extractor by the byte given at construction. Values 0 to 5 read, in order, the display
 * flags, high-brightness mode, physical width, state, physical height and adjusted brightness,
 * each boxed. Any other value returns the display's BrightnessInfo.
 */
package com.android.pixeldisplayservice.observers;

import android.hardware.display.BrightnessInfo;
import android.view.Display;

import java.util.function.Function;

public final class SingleDisplayObserverValueFunction implements Function {
    public final byte classId;

    public SingleDisplayObserverValueFunction(byte classId) {
        this.classId = classId;
    }

    /**
     * The argument must be the type the selector expects, a Display or a BrightnessInfo, or the
     * cast throws ClassCastException.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.classId) {
            case 0:
                return Integer.valueOf(((Display) obj).getFlags());
            case 1:
                return Integer.valueOf(((BrightnessInfo) obj).highBrightnessMode);
            case 2:
                return Integer.valueOf(((Display) obj).getMode().getPhysicalWidth());
            case 3:
                return Integer.valueOf(((Display) obj).getState());
            case 4:
                return Integer.valueOf(((Display) obj).getMode().getPhysicalHeight());
            case 5:
                return Float.valueOf(((BrightnessInfo) obj).adjustedBrightness);
            default:
                return ((Display) obj).getBrightnessInfo();
        }
    }
}
