/*
 * Abstract binder base for IHistogramObserver; its constructor does nothing and its static field
 * is always 0.
 */
package com.google.hardware.pixel.display;

import android.os.Binder;

public abstract class IHistogramObserver$Stub extends Binder implements IHistogramObserver {
    public static final int clinitFlag;

    static {
        clinitFlag = 0;
    }

    public IHistogramObserver$Stub() {
    }
}
