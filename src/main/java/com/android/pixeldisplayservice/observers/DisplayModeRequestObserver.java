/*
 * Holds the HAL, the mode manager, and the last refresh and vsync rates recorded by the display
 * mode request callback.
 */
package com.android.pixeldisplayservice.observers;

import com.android.pixeldisplayservice.managers.DisplayModeManager;
import com.google.hardware.pixel.display.IDisplay;

public final class DisplayModeRequestObserver {
    public IDisplay mDisplayHalServer;
    public DisplayModeManager mDisplayModeManager;
    public int mRefreshRate;
    public int mTeFreq;
}
