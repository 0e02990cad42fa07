/*
 * Holds the thermal service handle, the listener registered with it, the mDeviceHot event that
 * throttling notices reach, and a started flag.
 */
package com.android.pixeldisplayservice.observers;

import android.os.IThermalService;

import com.android.pixeldisplayservice.DisplayService;
import com.android.pixeldisplayservice.utils.Event;

public final class SkinThermObserver {
    public boolean mStarted;
    public IThermalService mThermalService;
    public SkinThermObserver$SkinThermalEventObserver mSkinThermalEventObserver;
    public DisplayService mContext;
    public Event mDeviceHot;
}
