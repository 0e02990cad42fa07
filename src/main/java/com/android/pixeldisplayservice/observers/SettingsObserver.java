/*
 * Watches a fixed set of system, secure and global settings for one user and republishes each
 * change as an Event carrying the freshly read value. startObserve registers this one observer for
 * every URI. The platform then calls onChange, which matches the URI against each field in turn,
 * reads the setting through the matching getter and triggers that setting's Event. Callers
 * subscribe through the add/remove listener pairs, which return a ListenerId for later removal.
 * The getters query the settings provider on every call, so they work without observation having
 * started, and dump reports those live values.
 */
package com.android.pixeldisplayservice.observers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.display.BrightnessInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.pixeldisplayservice.utils.DebugUtils;
import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;

public final class SettingsObserver extends ContentObserver {
    private static final String TAG = "PixelDisplayManager";

    private final Context mContext;
    /**
     * Guards startObserve and stopObserve, so repeated calls neither register the observer twice
     * nor unregister it when it is not registered.
     */
    private boolean mStarted;
    /**
     * Fraction of the display's maximum brightness at or above which the brightness setting counts
     * as maximal in isScreenBrightnessMax.
     */
    private final float mScreenBrightnessThreshold;
    private final Uri mLowPowerModeSetting =
            Settings.Global.getUriFor(Settings.Global.LOW_POWER_MODE);
    private final Uri mScreenBrightnessModeSetting =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri mScreenBrightnessSetting =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri mSmoothDisplaySetting =
            Settings.System.getUriFor(Settings.System.PEAK_REFRESH_RATE);
    private final Uri mDozeTypeSetting =
            Settings.Secure.getUriFor("doze_always_on_wallpaper_enabled");
    private final Uri mColorModeSetting =
            Settings.System.getUriFor(Settings.System.DISPLAY_COLOR_MODE);
    private final Uri mEmValueSetting =
            Settings.Secure.getUriFor("em_value");
    private final Uri mCvEnabledSetting =
            Settings.System.getUriFor("cv_enabled");
    private final Uri mMinModeSetting =
            Settings.Global.getUriFor("minmode_active");
    /**
     * User whose settings are registered for and read by the per-user getters; the low power and
     * minmode_active reads go through Settings.Global without this id.
     */
    private final int mCurrentUserId;

    /**
     * One Event per watched setting; onChange triggers the one whose URI matched, and the add
     * methods attach listeners to these.
     */
    private final Event mAdaptiveBrightnessChanged = new Event();
    private final Event mLowPowerModeChanged = new Event();
    private final Event mDozeTypeChanged = new Event();
    private final Event mScreenBrightnessChanged = new Event();
    private final Event mSmoothDisplayChanged = new Event();
    private final Event mColorModeChanged = new Event();
    private final Event mPwmModeChanged = new Event();
    private final Event mCvEnabledChanged = new Event();
    private final Event mMinModeChanged = new Event();

    /**
     * The handler given to ContentObserver is the one on which the platform delivers onChange, so
     * every Event here is triggered on that handler's thread.
     */
    public SettingsObserver(Context context, Handler handler, int userId) {
        super(handler);
        mContext = context;
        mScreenBrightnessThreshold = 0.972549f; // 248/255
        mCurrentUserId = userId;
    }

    public void startObserve() {
        if (!mStarted) {
            // Each registration passes notifyForDescendants false, so only changes to exactly
            // these URIs reach onChange.
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.registerContentObserver(mLowPowerModeSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mScreenBrightnessModeSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mScreenBrightnessSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mSmoothDisplaySetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mDozeTypeSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mColorModeSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mEmValueSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mCvEnabledSetting, false, this,
                    mCurrentUserId);
            contentResolver.registerContentObserver(mMinModeSetting, false, this,
                    mCurrentUserId);
            mStarted = true;
        }
    }

    public void stopObserve() {
        if (mStarted) {
            // One unregister call detaches this observer from all nine URIs registered in
            // startObserve.
            mContext.getContentResolver().unregisterContentObserver(this);
            mStarted = false;
        }
    }

    public boolean isAdaptiveBrightness() {
        // A missing setting defaults to manual, so this is true only when the stored mode is
        // explicitly automatic.
        return Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, mCurrentUserId)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public boolean isMpDozeEnabled() {
        return Settings.Secure.getIntForUser(mContext.getContentResolver(),
                "doze_always_on_wallpaper_enabled", 0, mCurrentUserId)
                != 0;
    }

    public boolean isLowPowerMode() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.LOW_POWER_MODE, 0) != 0;
    }

    public float getScreenBrightness() {
        // Scales the stored 0..255 brightness to 0..1; for example 128 gives about 0.502, and an
        // absent setting gives 0.
        return Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0, mCurrentUserId) / 255f;
    }

    /**
     * Without BrightnessInfo the answer is false. With brightnessMaximum 1.0 the cut-off is about
     * 0.973, so a stored 247 (about 0.969) is not max, while 255 (1.0) is.
     */
    public boolean isScreenBrightnessMax(BrightnessInfo brightnessInfo) {
        float brightness = Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0, mCurrentUserId) / 255f;
        if (brightnessInfo != null
                && brightness >= brightnessInfo.brightnessMaximum * mScreenBrightnessThreshold) {
            return true;
        }
        return false;
    }

    public boolean isColorModeNatual() {
        // The default of -1 makes an unset color mode read as not natural; only a stored 0 returns
        // true.
        return Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.DISPLAY_COLOR_MODE, -1, mCurrentUserId)
                == 0;
    }

    public boolean isCvEnabled() {
        // Only the exact value 1 counts as enabled; any other stored number, such as 2, reads as
        // false, and isMinModeActive below follows the same rule.
        return Settings.System.getIntForUser(mContext.getContentResolver(),
                "cv_enabled", 0, mCurrentUserId) == 1;
    }

    public boolean isMinModeActive() {
        return Settings.Global.getInt(mContext.getContentResolver(), "minmode_active",
                0) == 1;
    }

    /**
     * Maps the stored em_value to a mode byte: 0 and 1 pass through, and any other value, for
     * example 5, logs a warning and falls back to 0.
     */
    public byte getPwmModeFromSettingValue(int setting) {
        byte knobStatePwmMode;
        switch (setting) {
            case 0:
                knobStatePwmMode = 0;
                break;
            case 1:
                knobStatePwmMode = 1;
                break;
            default:
                Log.w(TAG, "wrong EM_VALUE setting " + setting + ", use standard");
                knobStatePwmMode = 0;
                break;
        }
        return knobStatePwmMode;
    }

    /**
     * Maps a mode byte back to a setting value: 0 and 1 map to themselves and any other byte maps
     * to 2, which getPwmModeFromSettingValue would turn back into 0 with a warning.
     */
    public int getSettingValueFromPwmMode(byte pwmMode) {
        int pwmModeKnobId;
        switch (pwmMode) {
            case 0:
                pwmModeKnobId = 0;
                break;
            case 1:
                pwmModeKnobId = 1;
                break;
            default:
                pwmModeKnobId = 2;
                break;
        }
        return pwmModeKnobId;
    }

    public byte getPwmMode() {
        // The default passed is getSettingValueFromPwmMode(0), which is 0, so an unset em_value
        // yields mode 0 without the warning.
        int setting =
                Settings.Secure.getIntForUser(mContext.getContentResolver(),
                        "em_value",
                        getSettingValueFromPwmMode((byte) 0),
                        mCurrentUserId);
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "check EM_VALUE setting " + setting);
        }
        return getPwmModeFromSettingValue(setting);
    }

    /**
     * Every line after the first three reads the provider again, so the dump shows the settings as
     * they are now rather than cached state.
     */
    public void dump(final PrintWriter writer) {
        writer.println("  " + SettingsObserver.class.getSimpleName() + ":");
        writer.println("    mStarted: " + mStarted);
        writer.println("    mScreenBrightnessThreshold: " + mScreenBrightnessThreshold);
        writer.println("    LowPowerMode: " + isLowPowerMode());
        writer.println("    AdaptiveBrightness: " + isAdaptiveBrightness());
        writer.println("    ColorModeNatual: " + isColorModeNatual());
        writer.println("    PwmMode: " + getPwmMode());
        writer.println("    MpDoze: " + isMpDozeEnabled());
        writer.println("    Cv: " + isCvEnabled());
        writer.println("    MinModeActive: " + isMinModeActive());
    }

    /**
     * Passes the caller-supplied current value to mAdaptiveBrightnessChanged along with the
     * listener, unlike the screen brightness and smooth display variants, which register the
     * listener alone.
     */
    public ListenerId addAdaptiveBrightnessListener(Boolean currentValue, Event.Listener listener) {
        return mAdaptiveBrightnessChanged.addListener(listener, currentValue);
    }

    public void removeAdaptiveBrightnessListener(ListenerId id) {
        mAdaptiveBrightnessChanged.removeListener(id);
    }

    public ListenerId addLowPowerModeListener(Boolean currentValue, Event.Listener listener) {
        return mLowPowerModeChanged.addListener(listener, currentValue);
    }

    public void removeLowPowerModeListener(ListenerId id) {
        mLowPowerModeChanged.removeListener(id);
    }

    /**
     * Registered without a current value; on each change listeners get the 0..1 value from
     * getScreenBrightness.
     */
    public ListenerId addScreenBrightnessListener(Event.Listener listener) {
        return mScreenBrightnessChanged.addListener(listener);
    }

    public void removeScreenBrightnessListener(ListenerId id) {
        mScreenBrightnessChanged.removeListener(id);
    }

    public ListenerId addDozeTypeListener(Boolean currentValue, Event.Listener listener) {
        return mDozeTypeChanged.addListener(listener, currentValue);
    }

    public void removeDozeTypeListener(ListenerId id) {
        mDozeTypeChanged.removeListener(id);
    }

    /**
     * Listeners of this Event receive the changed Uri itself rather than a value read from the
     * setting.
     */
    public ListenerId addSmoothDisplayListener(Event.Listener listener) {
        return mSmoothDisplayChanged.addListener(listener);
    }

    public void removeSmoothDisplayListener(ListenerId id) {
        mSmoothDisplayChanged.removeListener(id);
    }

    public ListenerId addColorModeListener(Boolean currentValue, Event.Listener listener) {
        return mColorModeChanged.addListener(listener, currentValue);
    }

    public void removeColorModeListener(ListenerId id) {
        mColorModeChanged.removeListener(id);
    }

    /**
     * The current value is a mode byte of the kind getPwmMode returns, and changes are triggered
     * with the same kind of byte.
     */
    public ListenerId addPwmModeListener(byte currentValue, Event.Listener listener) {
        return mPwmModeChanged.addListener(listener, currentValue);
    }

    public void removePwmModeListener(ListenerId id) {
        mPwmModeChanged.removeListener(id);
    }


    public ListenerId addMinModeActiveListener(Boolean currentValue, Event.Listener listener) {
        return mMinModeChanged.addListener(listener, currentValue);
    }

    public void removeMinModeActiveListener(ListenerId id) {
        mMinModeChanged.removeListener(id);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int userId) {
        if (mScreenBrightnessModeSetting.equals(uri)) {
            Log.d(TAG, "onScreenBrightnessModeChanged");
            mAdaptiveBrightnessChanged.trigger(isAdaptiveBrightness());
        } else if (mLowPowerModeSetting.equals(uri)) {
            Log.d(TAG, "onLowPowerModeChanged");
            mLowPowerModeChanged.trigger(isLowPowerMode());
        } else if (mScreenBrightnessSetting.equals(uri)) {
            mScreenBrightnessChanged.trigger(getScreenBrightness());
        } else if (mSmoothDisplaySetting.equals(uri)) {
            Log.d(TAG, "onSmoothDisplayChanged");
            // No getter for this setting exists here, so the Uri is forwarded as the event value.
            mSmoothDisplayChanged.trigger(uri);
        } else if (mColorModeSetting.equals(uri)) {
            Log.d(TAG, "onColorModeChanged");
            mColorModeChanged.trigger(isColorModeNatual());
        } else if (mEmValueSetting.equals(uri)) {
            // Goes through getPwmMode, so an out-of-range em_value reaches listeners as mode 0.
            mPwmModeChanged.trigger(getPwmMode());
        } else if (mDozeTypeSetting.equals(uri)) {
            boolean enabled = isMpDozeEnabled();
            Log.d(TAG, "onDozeTypeChanged " + enabled);
            mDozeTypeChanged.trigger(enabled);
        } else if (mCvEnabledSetting.equals(uri)) {
            boolean enabled = isCvEnabled();
            Log.d(TAG, "onCvEnabledChanged " + enabled);
            mCvEnabledChanged.trigger(enabled);
        } else if (mMinModeSetting.equals(uri)) {
            boolean enabled = isMinModeActive();
            Log.d(TAG, "onMinModeChanged " + enabled);
            mMinModeChanged.trigger(enabled);
        }
    }
}
