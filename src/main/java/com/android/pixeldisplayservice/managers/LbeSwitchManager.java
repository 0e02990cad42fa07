/*
 * Drives the display HAL's LBE state and feeds it ambient light values. Each input (screen on,
 * skin temperature, adaptive brightness, camera, and the ambient observer's switch and update
 * events) files a per-state request into mRequestState through request(). updateCombinedRequest()
 * then picks the highest state whose request is true and sends it to the HAL only when it changes.
 * updateLbeSensorStatus() gates everything: when any blocking condition holds, it stops the
 * ambient observer and marks the standby slot invalid, which forces standby. stop() only detaches
 * listeners, while onDestroy() returns the HAL to standby.
 */
package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.observers.AmbientLbeObserver;
import com.android.pixeldisplayservice.observers.CameraObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;

public final class LbeSwitchManager {
    private static final String TAG = "PixelDisplayManager";

    /**
     * State codes are sent to the HAL as they are and also index mRequestState, so they must stay
     * contiguous from 0 up to STATE_MAX.
     */
    private static final byte STATE_STANDBY = 0;

    private static final byte STATE_NORMAL_ON = 1;
    private static final byte STATE_HIGH_BRIGHTNESS = 2;
    private static final byte STATE_POWER_SAVE = 3;
    private static final byte STATE_HIGH_BRIGHTNESS_ENHANCE = 4;
    private static final byte STATE_MAX = STATE_HIGH_BRIGHTNESS_ENHANCE;
    private static final byte MAX_STATE = STATE_MAX;

    /**
     * Values stored in each slot of mRequestState; only REQ_STATE_TRUE makes a state eligible in
     * updateCombinedRequest.
     */
    private static final int REQ_STATE_FALSE = 0;
    private static final int REQ_STATE_TRUE = 1;
    // On the standby slot this value blocks every other state
    private static final int REQ_STATE_INVALID = 2;

    // IDisplay HAL interface pointer
    private final IDisplay mDisplayHalServer;

    private final AmbientLbeObserver mAmbientLbeObserver;
    private final SingleDisplayObserver mDisplayObserver;
    private final SkinThermObserver mSkinThermObserver;
    private final CameraObserver mCameraObserver;
    private final SettingsObserver mSettingsObserver;
    // LBE request state
    private final int[] mRequestState = new int[MAX_STATE + 1];
    /**
     * Holds the last combined choice, so updateCombinedRequest calls the HAL only when the choice
     * changes.
     */
    private byte mPreferredState = STATE_STANDBY;
    // LBE initial state, 0 = Standby
    private byte mLbeState = STATE_STANDBY;

    /**
     * Holds the last lux accepted by updateAmbientLight; it is read only by dump.
     */
    private float mFilteredAmbientLight = 0f;

    /**
     * A non-null id means that listener is registered; start() and stop() check for null, so
     * repeated calls neither register twice nor remove twice.
     */
    private ListenerId mSwitchLbeListenerId = null;
    private ListenerId mUpdateLbeListenerId = null;
    private ListenerId mScreenBrightnessListenerId = null;
    private ListenerId mScreenOnListenerId = null;
    private ListenerId mSkinTempListenerId = null;
    private ListenerId mAdaptiveBrightnessListenerId = null;
    private ListenerId mCameraListenerId = null;


    public LbeSwitchManager(Context context, IDisplay displayHalServer,
            SkinThermObserver skinThermObserver,
            CameraObserver cameraObserver,
            SingleDisplayObserver singleDisplayObserver,
            SettingsObserver settingsObserver,
            AmbientLbeObserver ambientLbeObserver) {
        mDisplayHalServer = displayHalServer;
        mSkinThermObserver = skinThermObserver;
        mCameraObserver = cameraObserver;
        mDisplayObserver = singleDisplayObserver;
        mSettingsObserver = settingsObserver;
        mAmbientLbeObserver = ambientLbeObserver;
    }

    /**
     * Registers each missing listener and then calls updateLbeSensorStatus once, so current
     * conditions take effect without waiting for a change event. The camera listener is skipped
     * when no camera observer was supplied.
     */
    public void start() {
        if (mScreenOnListenerId == null) {
            mScreenOnListenerId = mDisplayObserver.addScreenOnListener(
                    mDisplayObserver.isScreenOn(), b -> updateLbeSensorStatus());
        }
        if (mSkinTempListenerId == null) {
            mSkinTempListenerId = mSkinThermObserver.addListener(f -> updateLbeSensorStatus());
        }
        if (mAdaptiveBrightnessListenerId == null) {
            mAdaptiveBrightnessListenerId = mSettingsObserver.addAdaptiveBrightnessListener(
                    mSettingsObserver.isAdaptiveBrightness(), b -> updateLbeSensorStatus());
        }
        if (mCameraListenerId == null && mCameraObserver != null) {
            mCameraListenerId = mCameraObserver.addListener(b -> updateLbeSensorStatus());
        }
        if (mScreenBrightnessListenerId == null) {
            // A brightness change resends the freshly filtered sensor value, but only while the
            // ambient observer reports LBE enabled.
            mScreenBrightnessListenerId = mSettingsObserver.addScreenBrightnessListener(r -> {
                if (mAmbientLbeObserver.isLbeEnabled()) {
                    updateAmbientLight(mAmbientLbeObserver
                            .getLbeFilterSensorData(SystemClock.elapsedRealtime()));
                }
            });
        }
        if (mSwitchLbeListenerId == null) {
            mSwitchLbeListenerId = mAmbientLbeObserver.addSwitchLbeListener(b -> {
                // Switching on requests normal-on and pushes the last filtered lux. Switching off
                // clears all three lit requests, so the combined state falls to standby unless
                // power save is requested.
                if ((boolean) b) {
                    request(STATE_NORMAL_ON, REQ_STATE_TRUE);
                    updateAmbientLight(mAmbientLbeObserver.getLastFilteredData());
                } else {
                    request(STATE_NORMAL_ON, REQ_STATE_FALSE);
                    request(STATE_HIGH_BRIGHTNESS, REQ_STATE_FALSE);
                    request(STATE_HIGH_BRIGHTNESS_ENHANCE, REQ_STATE_FALSE);
                }
            });
        }
        if (mUpdateLbeListenerId == null) {
            // Each update event carries a lux value, which is cast to float below. High brightness
            // follows the display's HBM mode. High brightness enhance is decided here only when
            // IRC mode is unsupported: for example, a filtered 12000 lux requests it and 8000
            // clears it.
            mUpdateLbeListenerId = mAmbientLbeObserver.addUpdateLbeListener(event -> {
                request(STATE_HIGH_BRIGHTNESS,
                        mDisplayObserver.isHbmMode() ? REQ_STATE_TRUE : REQ_STATE_FALSE);
                if (!IrcModeManager.mIrcModeSupported) {
                    request(STATE_HIGH_BRIGHTNESS_ENHANCE,
                            mAmbientLbeObserver.getLastFilteredData() > 10000.0f
                            ? REQ_STATE_TRUE : REQ_STATE_FALSE);
                }

                // Lux is forwarded to the HAL only while brightness is at its maximum or HBM HDR
                // is active.
                if (mSettingsObserver.isScreenBrightnessMax(mDisplayObserver.getBrightnessInfo())
                        || mDisplayObserver.isHbmHdrMode()) {
                    updateAmbientLight((float) event);
                }
            });
        }
        updateLbeSensorStatus();
    }

    /**
     * Detaches listeners in reverse order of start(); the request slots, mPreferredState and the
     * HAL's LBE state are left as they are.
     */
    public void stop() {
        if (mUpdateLbeListenerId != null) {
            mAmbientLbeObserver.removeUpdateLbeListener(mUpdateLbeListenerId);
            mUpdateLbeListenerId = null;
        }
        if (mSwitchLbeListenerId != null) {
            mAmbientLbeObserver.removeSwitchLbeListener(mSwitchLbeListenerId);
            mSwitchLbeListenerId = null;
        }
        if (mScreenBrightnessListenerId != null) {
            mSettingsObserver.removeScreenBrightnessListener(mScreenBrightnessListenerId);
            mScreenBrightnessListenerId = null;
        }
        if (mCameraListenerId != null && mCameraObserver != null) {
            mCameraObserver.removeListener(mCameraListenerId);
            mCameraListenerId = null;
        }
        if (mAdaptiveBrightnessListenerId != null) {
            mSettingsObserver.removeAdaptiveBrightnessListener(mAdaptiveBrightnessListenerId);
            mAdaptiveBrightnessListenerId = null;
        }
        if (mSkinTempListenerId != null) {
            mSkinThermObserver.removeListener(mSkinTempListenerId);
            mSkinTempListenerId = null;
        }
        if (mScreenOnListenerId != null) {
            mDisplayObserver.removeScreenOnListener(mScreenOnListenerId);
            mScreenOnListenerId = null;
        }
    }

    /**
     * Returns the last state the HAL accepted; a failed HAL call leaves it unchanged.
     */
    public byte getState() {
        return mLbeState;
    }
    /**
     * Decides whether to enable AmbientLbeObserver.
     */
    private void updateLbeSensorStatus() {
        if (!mAmbientLbeObserver.isLbeSupported()) {
            return;
        }

        // The camera counts as off when no camera observer exists.
        boolean cameraOn = mCameraObserver != null && mCameraObserver.isCameraOn();
        boolean highTemp = mSkinThermObserver.isDeviceTooHot();
        boolean screenOn = mDisplayObserver.isScreenOn();
        boolean adaptiveBrightnessEnabled
                = mSettingsObserver.isAdaptiveBrightness();

        // Observing stops when the camera is on, the device is too hot, the screen is off or
        // adaptive brightness is disabled.
        if (cameraOn || highTemp || !screenOn || !adaptiveBrightnessEnabled) {
            mAmbientLbeObserver.stopObserve();
            // Marking standby invalid first forces the combined state to standby at once. The
            // three clears that follow therefore leave the preferred state unchanged and cause no
            // further HAL calls.
            request(STATE_STANDBY, REQ_STATE_INVALID);
            request(STATE_NORMAL_ON, REQ_STATE_FALSE);
            request(STATE_HIGH_BRIGHTNESS, REQ_STATE_FALSE);
            request(STATE_HIGH_BRIGHTNESS_ENHANCE, REQ_STATE_FALSE);
            return;
        }

        // Unblocking before startObserve lets requests made once observing begins take effect.
        request(STATE_STANDBY, REQ_STATE_TRUE);
        mAmbientLbeObserver.startObserve();
    }

    /**
     * Rejects codes outside 0..STATE_MAX with an error log. A repeat of the current value is
     * ignored, so only real changes recompute the combined state.
     */
    public void request(byte stateMode, int req_state) {
        if (stateMode < 0 || stateMode >= mRequestState.length) {
            Log.e(TAG, "request from invalid state " + stateMode);
            return;
        }

        if (mRequestState[stateMode] != req_state) {
            mRequestState[stateMode] = req_state;
            Log.i(TAG, " Request Lbe state "
                    + stateMode
                    + " req "
                    + req_state
                    + ", display unique id: "
                    + mDisplayObserver.getDisplayUniqueId());
            updateCombinedRequest();
        }
    }

    /**
     * Scans from the highest state down and takes the first slot with a true request. For example,
     * normal-on and high brightness both true gives 2. With the standby slot invalid, or with no
     * true request, the result is 0.
     */
    private void updateCombinedRequest() {
        int preferredState = STATE_STANDBY;
        if (mRequestState[STATE_STANDBY] != REQ_STATE_INVALID) {
            for (int state = STATE_MAX; state > STATE_STANDBY; state--) {
                if (mRequestState[state] == REQ_STATE_TRUE) {
                    preferredState = state;
                    break;
                }
            }
        }

        if (mPreferredState != preferredState) {
            // The cast cannot lose data, because the value always lies between 0 and STATE_MAX.
            mPreferredState = (byte) preferredState;
            setLbeSwitchState(mPreferredState);
        }
    }

    /**
     * Does nothing when LBE is unsupported. Otherwise it rounds the lux and accepts only 1 to
     * 149999: 0.4 rounds to 0 and is rejected, while 12345.6 becomes 12346 and is sent. A rejected
     * value is logged and leaves mFilteredAmbientLight unchanged.
     */
    public void updateAmbientLight(float lux) {
        if (!mAmbientLbeObserver.isLbeSupported()) {
            return;
        }

        int lbeLuxValue = Math.round(lux);

        if (lbeLuxValue > 0 && lbeLuxValue < 150000) {
            mFilteredAmbientLight = lbeLuxValue;
        } else {
            Log.e(TAG, "LbeLux invalidated");
            return;
        }

        //Send ambient light to LBE HAL
        if (mDisplayHalServer != null) {
            try {
                mDisplayHalServer.setLbeAmbientLight(lbeLuxValue);
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to call setLbeAmbietnLight", e);
            }
        }
    }

    /**
     * Sends the state only if it differs from mLbeState, and records it only after the HAL call
     * returns, so a failed call keeps the old value. Does nothing when LBE is unsupported or no
     * HAL is present.
     */
    private void setLbeSwitchState(byte state) {
        if (!mAmbientLbeObserver.isLbeSupported()) {
            return;
        }
        if (mDisplayHalServer != null) {
            try {
                if (mLbeState != state) {
                    mDisplayHalServer.setLbeState(state);
                    mLbeState = state;
                    Log.i(TAG, "setLbeState to " + state);
                }
            } catch (RemoteException | UnsupportedOperationException e) {
                Log.e(TAG, "Failed to call setLbeState", e);
            }
        }
    }

    /**
     * Sets standby directly, bypassing the request slots and mPreferredState.
     */
    public void onDestroy() {
        setLbeSwitchState(STATE_STANDBY);
    }

    /**
     * Prints the request slots from the highest state down; the standby slot is not printed.
     */
    public void dump(PrintWriter pw) {
        pw.println("LbeSwitchManager:");
        pw.println("  mLbeSupported= " + mAmbientLbeObserver.isLbeSupported());
        pw.println("  mRequestState[STATE_HIGH_BRIGHTNESS_ENHANCE]= "
                + mRequestState[STATE_HIGH_BRIGHTNESS_ENHANCE]);
        pw.println("  mRequestState[STATE_POWER_SAVE]= " + mRequestState[STATE_POWER_SAVE]);
        pw.println("  mRequestState[STATE_HIGH_BRIGHTNESS]= "
                + mRequestState[STATE_HIGH_BRIGHTNESS]);
        pw.println("  mRequestState[STATE_NORMAL_ON]= " + mRequestState[STATE_NORMAL_ON]);
        pw.println("  mLbeState= " + mLbeState);
        pw.println("  mLbeLuxSwitchThresholdDefault= " + PixelDisplayManager
                .mLbeLuxSwitchThresholdDefault);
        pw.println("  mFilteredAmbientLight= " + mFilteredAmbientLight);
    }
}
