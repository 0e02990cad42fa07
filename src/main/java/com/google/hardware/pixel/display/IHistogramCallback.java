/*
 * Binder callback interface that delivers an array of HistogramEvent values through
 * onHistogramEvent.
 */
package com.google.hardware.pixel.display;

import android.os.IInterface;

public interface IHistogramCallback extends IInterface {
    public static final String DESCRIPTOR = "com$google$hardware$pixel$display$IHistogramCallback".replace('$', '.');

    void onHistogramEvent(HistogramEvent[] histogramEvents);
}
