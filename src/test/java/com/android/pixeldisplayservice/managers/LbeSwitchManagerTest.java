/*
 * Checks when the HAL's LBE state turns on and which conditions send it back to 0. Each test
 * drives one display built by DisplayFixture and reads the values the HAL recorded.
 */
package com.android.pixeldisplayservice.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.os.Temperature;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class)
public class LbeSwitchManagerTest {
    private final DisplayFixture f = new DisplayFixture();

    @Test
    public void brightAmbientTurnsLbeOnAndSendsLux() {
        f.start();
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 1), f.hal.lbeState);
        // The lux reaches the HAL as a whole integer.
        assertEquals(Integer.valueOf(20000), f.hal.lbeAmbientLight);
    }

    @Test
    public void luxBelowTheThresholdKeepsStandbyUntilTheThresholdDrops() {
        f.start();
        f.lux(14000f);
        // Null means the HAL never got an LBE state: 14000 lux is below the threshold from
        // resources.
        assertNull(f.hal.lbeState);
        // Lowering the threshold to the current lux turns LBE on without a new sensor event, so
        // lux equal to the threshold is enough.
        f.deviceConfig("lbe_lux_switch_threshold", "14000");
        assertEquals(Byte.valueOf((byte) 1), f.hal.lbeState);
    }

    @Test
    public void eachStandbyCauseTurnsLbeOff() {
        f.start();
        ShadowPowerManager power = shadowOf(f.context.getSystemService(PowerManager.class));
        // The camera callback is private to the display's camera observer, so it is reached by
        // reflection and called directly.
        CameraManager.AvailabilityCallback camera = ReflectionHelpers.getField(
                ReflectionHelpers.getField(f.display, "mCameraObserver"), "mCameraCallback");
        Temperature hot = new Temperature(45f, Temperature.TYPE_SKIN, "skin",
                Temperature.THROTTLING_MODERATE);
        // Each pair is {enter the cause, leave it}; leaving must restore a state in which LBE can
        // turn on again for the next cause.
        Runnable[][] causes = {
            {() -> camera.onCameraOpened("0", "app"), () -> camera.onCameraClosed("0")},
            {() -> {
                power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
                // The same throttling event is sent in both directions and only the PowerManager
                // status differs, so that status decides the outcome.
                f.skinTherm.mSkinThermalEventObserver.notifyThrottling(hot);
            }, () -> {
                power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_NONE);
                f.skinTherm.mSkinThermalEventObserver.notifyThrottling(hot);
            }},
            {() -> {
                // The non-interactive state takes effect on the next display change, which
                // displayChanged delivers.
                power.setIsInteractive(false);
                f.displayChanged();
            }, () -> {
                power.setIsInteractive(true);
                f.displayChanged();
            }},
            {() -> f.setting(Settings.System.SCREEN_BRIGHTNESS_MODE, 0),
                    () -> f.setting(Settings.System.SCREEN_BRIGHTNESS_MODE, 1)},
        };
        for (Runnable[] cause : causes) {
            // Each round first turns LBE back on with fresh bright lux, which also proves the
            // previous cause released it.
            f.lux(20000f);
            assertEquals(Byte.valueOf((byte) 1), f.hal.lbeState);
            cause[0].run();
            assertEquals(Byte.valueOf((byte) 0), f.hal.lbeState);
            cause[1].run();
        }
    }
}
