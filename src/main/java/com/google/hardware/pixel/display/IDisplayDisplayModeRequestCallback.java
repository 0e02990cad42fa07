/*
 * Binder interface that declares only its descriptor string and no methods.
 */
package com.google.hardware.pixel.display;

import android.os.IInterface;

public interface IDisplayDisplayModeRequestCallback extends IInterface {
    public static final String DESCRIPTOR = "com$google$hardware$pixel$display$IDisplayDisplayModeRequestCallback".replace('$', '.');
}
