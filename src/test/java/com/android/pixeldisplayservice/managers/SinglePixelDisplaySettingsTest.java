/*
 * Feeds one setting or one HAL callback into a started display and checks what the HAL received.
 * The cases are peak refresh rate, low power mode, wallpaper doze type, PWM mode from the EM
 * value, min mode, and display mode requests driven by proximity. Settings go through the shadow
 * content resolver, and the looper is drained so the observers' callbacks run before each
 * assertion.
 */
package com.android.pixeldisplayservice.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.provider.Settings;
import android.view.Display;

import com.google.hardware.pixel.display.IDisplayProximitySensorCallback$Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Jobs that follow one setting or HAL callback through SinglePixelDisplay to the HAL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class)
public class SinglePixelDisplaySettingsTest {
    private final DisplayFixture f = new DisplayFixture();

    @Test
    public void peakRefreshRateAndLowPowerReachTheHal() {
        f.start();
        // A float rate of 120 reaches the HAL as the integer 120.
        Settings.System.putFloat(f.context.getContentResolver(), "peak_refresh_rate", 120f);
        Settings.Global.putInt(f.context.getContentResolver(), Settings.Global.LOW_POWER_MODE, 1);
        // One drain delivers both changes.
        DisplayFixture.idle();
        assertEquals(Integer.valueOf(120), f.hal.peakRefreshRate);
        assertEquals(Boolean.TRUE, f.hal.lowPowerMode);
    }

    @Test
    public void wallpaperDozeSetsTheDozeType() {
        f.start();
        // An enabled wallpaper doze setting gives doze type 1.
        Settings.Secure.putInt(f.context.getContentResolver(), "doze_always_on_wallpaper_enabled", 1);
        DisplayFixture.idle();
        assertEquals(Byte.valueOf((byte) 1), f.hal.dozeType);
    }

    @Test
    @Config(shadows = {DisplayFixture.Global.class, EmOptions.class})
    public void emValueSetsThePwmMode() {
        f.start();
        // Before any em_value is written, start has already sent PWM mode 0.
        assertEquals(Byte.valueOf((byte) 0), f.hal.pwmMode);
        Settings.Secure.putInt(f.context.getContentResolver(), "em_value", 1);
        DisplayFixture.idle();
        assertEquals(Byte.valueOf((byte) 1), f.hal.pwmMode);
        // 7 is not in the option list, and PWM mode returns to 0.
        Settings.Secure.putInt(f.context.getContentResolver(), "em_value", 7);
        DisplayFixture.idle();
        assertEquals(Byte.valueOf((byte) 0), f.hal.pwmMode);
    }

    @Test
    public void minModeSettingSetsTheMinMode() {
        f.start();
        // Start sends the current min mode, which is false while the setting is unset.
        assertEquals(Boolean.FALSE, f.hal.minMode);
        Settings.Global.putInt(f.context.getContentResolver(), "minmode_active", 1);
        DisplayFixture.idle();
        assertEquals(Boolean.TRUE, f.hal.minMode);
    }

    @Test
    public void proximityCallbackRequestsTheSingleTeMode() throws Exception {
        // Display 0 gets two modes of the same size that differ only in their second rate, 60
        // against 120.
        ShadowDisplayManager.setSupportedModes(0,
                new Display.Mode(0, 320, 470, 60f, 60f, new float[0], new int[0]),
                new Display.Mode(1, 320, 470, 60f, 120f, new float[0], new int[0]));
        f.start();
        IDisplayProximitySensorCallback$Stub callback =
                (IDisplayProximitySensorCallback$Stub) f.hal.proximityCallback;
        callback.onProximitySensorStateChanged(true);
        // Proximity on requests mode 1 alone.
        assertArrayEquals(new int[] {1}, DisplayFixture.Global.requestedModes);
        callback.onProximitySensorStateChanged(false);
        // Proximity off passes null as the mode list.
        assertArrayEquals(null, DisplayFixture.Global.requestedModes);
    }

    /** The device's framework overlay lists two EM options; Robolectric's framework lists none. */
    @Implements(Resources.class)
    public static class EmOptions extends ShadowResources {
        /**
         * The id handed out for the option array; getIntArray matches on it.
         */
        private static final int OPTIONS_ID = 0x0107ffff;
        @RealObject private Resources mResources;

        @Implementation
        protected int getIdentifier(String name, String type, String pkg) {
            // Other names go to the real Resources method through the Direct reflector, past this
            // shadow.
            return "config_availableEMValueOptions".equals(name) ? OPTIONS_ID
                    : reflector(ResourcesReflector.class, mResources).getIdentifier(name, type, pkg);
        }

        @Implementation
        protected int[] getIntArray(int id) {
            // Options 0 and 1, so em_value 1 is accepted and 7 is not.
            return id == OPTIONS_ID ? new int[] {0, 1}
                    : reflector(ResourcesReflector.class, mResources).getIntArray(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            int getIdentifier(String name, String type, String pkg);

            @Direct
            int[] getIntArray(int id);
        }
    }
}
