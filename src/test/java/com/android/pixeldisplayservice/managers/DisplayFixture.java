/*
 * Builds one SinglePixelDisplay over Robolectric shadows and offers helpers that inject inputs:
 * lux events, settings, device config, display-changed callbacks and brightness. Each helper that
 * feeds the display drains the main looper afterwards, so the display's handler work has run
 * before the test asserts. The display and every observer share one main-looper handler. The
 * constructor must register the light sensor and seed the brightness and auto-brightness mode
 * before start is called. Reported brightness and requested modes sit in static fields of the
 * Global shadow, so tests set them before the display reads them.
 */
package com.android.pixeldisplayservice.managers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.BrightnessInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.provider.DeviceConfig;
import android.provider.Settings;

import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.GlobalDisplayObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.google.hardware.pixel.display.StandInDisplay;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.shadows.ShadowSensor;

/**
 * Test helper: one SinglePixelDisplay built and started the way PixelDisplayManager._enable does,
 * on the main looper, with the HAL stand-in, a light sensor and the default display.
 */
public final class DisplayFixture {
    final Context context = RuntimeEnvironment.getApplication();
    final Handler handler = new Handler(Looper.getMainLooper());
    final StandInDisplay hal = new StandInDisplay();
    final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    final DeviceConfigObserver deviceConfig = new DeviceConfigObserver(context, handler);
    final GlobalDisplayObserver global = new GlobalDisplayObserver(context, handler);
    final SettingsObserver settings = new SettingsObserver(context, handler, 0);
    final SkinThermObserver skinTherm = new SkinThermObserver(context, handler);
    SinglePixelDisplay display;

    DisplayFixture() {
        // Registers the light sensor with the shadow SensorManager, so lux() can deliver events to
        // whatever listener the display attaches.
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(light);
        // Copies the configured threshold into a static default that the LBE logic reads; it is
        // static, so each fixture sets it again.
        PixelDisplayManager.mLbeLuxSwitchThresholdDefault =
                context.getResources().getFloat(R.dimen.config_lbe_lux_switch_threshold);
        // Initial state is brightness 0.5 without HBM and auto-brightness mode 1, which
        // LbeSwitchManagerTest relies on for LBE to turn on.
        brightness(0.5f);
        setting(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
    }

    SinglePixelDisplay start() {
        display = new SinglePixelDisplay(context, handler, "default", hal,
                context.getSystemService(DisplayManager.class).getDisplay(0), light,
                deviceConfig, skinTherm, global, settings);
        global.startObserve();
        settings.startObserve();
        skinTherm.startObserve();
        display.start();
        // Drains the work that start posted, so the HAL already holds the initial values when a
        // test checks it, such as PWM mode 0 or min mode false.
        idle();
        return display;
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; delayed tasks wait until a test advances
        // time with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void lux(float lux) {
        // Sends a one-value light event to every listener registered for the sensor, then drains
        // the looper so the filter and managers have handled it.
        shadowOf(context.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(light, new float[] {lux}).build());
        idle();
    }

    /** Brightness the display reports from now on; the display-changed callback tells it. */
    public static void brightness(float adjusted) {
        brightness(adjusted, BrightnessInfo.HIGH_BRIGHTNESS_MODE_OFF);
    }

    static void brightness(float adjusted, int hbmMode) {
        // Current and adjusted brightness both take the value, with a range of 0 to 1 and no max
        // reason.
        Global.info = new BrightnessInfo(adjusted, adjusted, 0f, 1f, hbmMode, 1f,
                BrightnessInfo.BRIGHTNESS_MAX_REASON_NONE);
    }

    void displayChanged() {
        // Calls the global observer's callback for display 0 directly, so the display reads
        // Global.info again.
        global.onDisplayChanged(0);
        idle();
    }

    void setting(String name, int value) {
        Settings.System.putInt(context.getContentResolver(), name, value);
        idle();
    }

    void deviceConfig(String key, String value) {
        // The false argument sets a value rather than a default.
        DeviceConfig.setProperty(DeviceConfig.NAMESPACE_DISPLAY_MANAGER, key, value, false);
        // The delivered batch is empty, so the observer has to read the values back from
        // DeviceConfig rather than from the batch.
        deviceConfig.onPropertiesChanged(
                new DeviceConfig.Properties.Builder(DeviceConfig.NAMESPACE_DISPLAY_MANAGER).build());
        idle();
    }

    /** Display brightness and mode requests, which Robolectric does not model. */
    @Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
    public static class Global extends ShadowDisplayManagerGlobal {
        /**
         * Returned for every display id; it is null until a fixture constructor sets it.
         */
        public static BrightnessInfo info;
        /**
         * Holds the last mode array requested, including null.
         */
        static int[] requestedModes;

        @Implementation
        protected BrightnessInfo getBrightnessInfo(int displayId) {
            return info;
        }

        @Implementation
        protected void requestDisplayModes(int displayId, int[] modeIds) {
            // Keeps the reference as given, so a null request reads back as null.
            requestedModes = modeIds;
        }
    }
}
