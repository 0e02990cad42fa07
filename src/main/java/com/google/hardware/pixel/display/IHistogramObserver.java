/*
 * Binder interface for the observer, declaring only its descriptor string.
 */
package com.google.hardware.pixel.display;

import android.os.IInterface;

public interface IHistogramObserver extends IInterface {
    public static final String DESCRIPTOR = "com$google$hardware$pixel$display$IHistogramObserver".replace('$', '.');
}
