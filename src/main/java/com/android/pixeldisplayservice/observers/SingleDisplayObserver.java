/*
 * Tracks one display, identified by its unique id, and exposes its size, power, brightness and
 * high-brightness state. Each query looks the display up again through DisplayManager. When the
 * display is no longer present, the query falls back to the size and BrightnessInfo captured in
 * the constructor, or to an off or zero default. startObserve subscribes to GlobalDisplayObserver;
 * on each notification it rereads the display and triggers the screen-on, HBM, brightness and
 * display-changed Events in that order, which callers join through the add/remove listener pairs.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.hardware.display.BrightnessInfo;
import android.hardware.display.DeviceProductInfo;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayInfo;

import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;

public class SingleDisplayObserver {
    private static final String TAG = "PixelDisplayManager";

    private final GlobalDisplayObserver mDisplayObserver;
    final Context mContext;
    final Event mDisplayChanged = new Event();

    /**
     * Distinct physical widths of the supported modes, largest first, filled once by
     * getDisplayModes in the constructor.
     */
    public ArrayList mResolutionWidthArrayList = null;

    private int mWidth;
    private int mHeight;
    public final String mUniqueId;
    private BrightnessInfo mBrightnessInfo;
    private final PowerManager mPowerManager;

    /**
     * Non-null exactly while subscribed to the global observer, which makes repeated startObserve
     * or stopObserve calls no-ops.
     */
    private ListenerId mDisplayChangedListenerId = null;

    Event mScreenOn = new Event();
    Event mHbmChanged = new Event();
    Event mBrightnessChanged = new Event();

    public SingleDisplayObserver(Context context,
            GlobalDisplayObserver displayObserver, Display display) {
        mPowerManager = context.getSystemService(PowerManager.class);
        mDisplayObserver = displayObserver;
        mUniqueId = display.getUniqueId();
        getDisplayModes(display);
        mContext = context;
        // Fallback values used when the display can no longer be looked up
        mWidth = display.getMode().getPhysicalWidth();
        mHeight = display.getMode().getPhysicalHeight();
        mBrightnessInfo = display.getBrightnessInfo();
    }

    public void startObserve() {
        if (mDisplayChangedListenerId == null) {
            // The callback ignores displayId and looks this display up again by unique id, so it
            // fires on every global notification while the display is present; if the lookup fails
            // nothing is triggered.
            mDisplayChangedListenerId = mDisplayObserver.addListener((displayId) -> {
                Display display = getDisplay();
                if (display != null) {
                    Log.i(TAG, "onDisplayChanged(" + display.getName() + ", " +
                            display.getDisplayId() + ", " + mUniqueId + "): screenOn=" + isScreenOn() +
                            ", hbmMode=" + getHbmMode() + ", br=" + getAdjustBrightness() +
                            ", product=" + display.getDeviceProductInfo());
                    mScreenOn.trigger(isScreenOn());
                    mHbmChanged.trigger(getHbmMode());
                    mBrightnessChanged.trigger(getAdjustBrightness());
                    mDisplayChanged.trigger(display.getDisplayId());
                }
            });
        }
    }

    public Display getDisplay() {
        DisplayManager displayManager = mContext.getSystemService(DisplayManager.class);
        Objects.requireNonNull(displayManager);
        for (Display display :
                displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_ALL_INCLUDING_DISABLED)) {
            if (mUniqueId.equals(display.getUniqueId())) {
                return display;
            }
        }
        Log.w(TAG, "display(" + mUniqueId + ")is null!");
        return null;
    }

    public void stopObserve() {
        if (mDisplayChangedListenerId != null) {
            mDisplayObserver.removeListener(mDisplayChangedListenerId);
            mDisplayChangedListenerId = null;
        }
    }

    public int getDisplayPhysicalWidth() {
        // Prefers the live mode width and uses the width captured in the constructor only when the
        // display is missing; the height getter below works the same way.
        return Optional.ofNullable(getDisplay())
                .map(display -> display.getMode().getPhysicalWidth()).orElse(mWidth);
    }

    public int getDisplayPhysicalHeight() {
        return Optional.ofNullable(getDisplay())
                .map(display -> display.getMode().getPhysicalHeight()).orElse(mHeight);
    }

    public int getPowerState() {
        // A missing display reports STATE_OFF.
        return Optional.ofNullable(getDisplay())
                .map(Display::getState)
                .orElse(Display.STATE_OFF);
    }

    public boolean isScreenOn() {
        // On only when the display state is not STATE_OFF and the device is interactive; a missing
        // display reads as off.
        return Optional.ofNullable(getDisplay())
                .map(display -> display.getState() != Display.STATE_OFF
                        && mPowerManager.isInteractive())
                .orElse(false);
    }

    public BrightnessInfo getBrightnessInfo() {
        return Optional.ofNullable(getDisplay())
                .map(Display::getBrightnessInfo).orElse(mBrightnessInfo);
    }

    public int getHbmMode() {
        // Uses the live BrightnessInfo, or the captured one when the display is missing; if that
        // is null too, the mode is HIGH_BRIGHTNESS_MODE_OFF.
        return Optional.ofNullable(getBrightnessInfo())
                .map(info -> info.highBrightnessMode).orElse(BrightnessInfo.HIGH_BRIGHTNESS_MODE_OFF);
    }

    public boolean isHbmMode() {
        return getHbmMode() == BrightnessInfo.HIGH_BRIGHTNESS_MODE_SUNLIGHT;
    }

    public boolean isHbmHdrMode() {
        return getHbmMode() == BrightnessInfo.HIGH_BRIGHTNESS_MODE_HDR;
    }

    public boolean isHbmSunlightActive() {
        // Requires sunlight mode and an adjusted brightness strictly above the transition point;
        // for example adjusted 0.8 with transition 0.75 is active, while adjusted 0.75 is not. The
        // HDR check below uses the same comparison.
        BrightnessInfo info = getBrightnessInfo();
        return info != null && info.highBrightnessMode == BrightnessInfo.HIGH_BRIGHTNESS_MODE_SUNLIGHT
                && info.adjustedBrightness > info.highBrightnessTransitionPoint;
    }

    public boolean isHbmHdrActive() {
        BrightnessInfo info = getBrightnessInfo();
        return info != null && info.highBrightnessMode == BrightnessInfo.HIGH_BRIGHTNESS_MODE_HDR
                && info.adjustedBrightness > info.highBrightnessTransitionPoint;
    }

    public float getAdjustBrightness() {
        // Reports 0 while the screen is off, so brightness listeners see 0 on screen-off rather
        // than the last panel value.
        if (!isScreenOn()) {
            return 0;
        }
        return Optional.ofNullable(getBrightnessInfo())
                .map(info -> info.adjustedBrightness).orElse(0f);
    }

    private void getDisplayModes(Display display) {
        // The reverse-order TreeSet drops duplicate widths and sorts them descending; modes of
        // width 1440, 1080 and 1440 give [1440, 1080].
        TreeSet<Integer> uniqueResolutionWidth =
                new TreeSet<>(Comparator.reverseOrder());
        Display.Mode[] supportedModes = display.getSupportedModes();

        for (Display.Mode mode : supportedModes) {
            uniqueResolutionWidth.add(mode.getPhysicalWidth());
        }

        mResolutionWidthArrayList =
                new ArrayList<Integer>(uniqueResolutionWidth);
    }

    public String getDeviceProductInfoName() {
        // When the display is missing, getDisplayInfo is not called and the product info is read
        // from this fresh DisplayInfo.
        DisplayInfo displayInfo = new DisplayInfo();
        Display display = getDisplay();
        if (display != null) {
            display.getDisplayInfo(displayInfo);
        }

        final DeviceProductInfo deviceProductInfo = displayInfo.deviceProductInfo;
        if (deviceProductInfo == null) {
            return null;
        }
        return deviceProductInfo.getName();
    }

    public boolean isRearDisplay() {
        // Flags come from getFlags, so a missing display (flags 0) never counts as a rear display.
        return (getFlags() & Display.FLAG_REAR) == Display.FLAG_REAR;
    }

    public int getFlags() {
        return Optional.ofNullable(getDisplay())
                .map(Display::getFlags).orElse(0);
    }

    /**
     * Each line queries the display again, so the dump reflects its state at the time of the call.
     */
    public void dump(final PrintWriter writer) {
        writer.println("SingleDisplayObserver:");
        writer.println("  DeviceProductInfoName:" + getDeviceProductInfoName());
        writer.println("  ScreenOn:" + isScreenOn());
        writer.println("  mHBMMode:" + getHbmMode());
        writer.println("  isRearDisplay:" + isRearDisplay());
        writer.println("  mFlags:" + getFlags());
    }

    public String getDisplayUniqueId() {
        return mUniqueId;
    }

    public ListenerId addScreenOnListener(Boolean currentValue,
            Event.Listener listener) {
        return mScreenOn.addListener(listener, currentValue);
    }

    public void removeScreenOnListener(ListenerId id) {
        mScreenOn.removeListener(id);
    }

    public ListenerId addHbmListener(int currentValue,
            Event.Listener listener) {
        return mHbmChanged.addListener(listener, currentValue);
    }

    public void removeHbmListener(ListenerId id) {
        mHbmChanged.removeListener(id);
    }

    public ListenerId addBrightnessListener(float currentValue,
            Event.Listener listener) {
        return mBrightnessChanged.addListener(listener, currentValue);
    }

    public void removeBrightnessListener(ListenerId id) {
        mBrightnessChanged.removeListener(id);
    }

    public ListenerId addListener(Event.Listener listener) {
        return mDisplayChanged.addListener(listener);
    }

    public void removeListener(ListenerId id) {
        mDisplayChanged.removeListener(id);
    }
}
