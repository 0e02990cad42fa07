/*
 * Gives IDisplayProximitySensorCallback its binder descriptor, built by turning each '$' into '.'.
 */
package com.google.hardware.pixel.display;

import android.os.IInterface;

public interface IDisplayProximitySensorCallback extends IInterface {
    public static final String DESCRIPTOR = "com$google$hardware$pixel$display$IDisplayProximitySensorCallback".replace('$', '.');
}
