/*
 * Checks that IRC mode reaches the HAL only with lux above 10000, sunlight high brightness mode
 * and min mode inactive. It covers min mode turning on after start and min mode that is already on
 * before start.
 */
package com.android.pixeldisplayservice.managers;

import static org.junit.Assert.assertEquals;

import android.hardware.display.BrightnessInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class)
public class IrcModeManagerTest {
    private final DisplayFixture f = new DisplayFixture();

    {
        IrcModeManager.mIrcMode = 0; // static, so another test's display may have left it on
        // Set before start, so the display's first brightness read already sees sunlight HBM.
        f.brightness(0.9f, BrightnessInfo.HIGH_BRIGHTNESS_MODE_SUNLIGHT);
    }

    @Test
    public void ircNeedsLuxAboveTenThousandHbmAndNoMinMode() {
        f.start();
        f.lux(10000f);
        // Exactly 10000 lux leaves IRC off, so the bound is strict.
        assertEquals(Byte.valueOf((byte) 0), f.hal.ircMode);
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 1), f.hal.ircMode);
        f.brightness(0.9f, BrightnessInfo.HIGH_BRIGHTNESS_MODE_OFF);
        // The same lux is sent again so the display re-evaluates with the new HBM mode;
        // brightness() alone notifies nothing.
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 0), f.hal.ircMode);
        f.brightness(0.9f, BrightnessInfo.HIGH_BRIGHTNESS_MODE_SUNLIGHT);
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 1), f.hal.ircMode);
        Settings.Global.putInt(f.context.getContentResolver(), "minmode_active", 1);
        DisplayFixture.idle();
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 0), f.hal.ircMode);
    }

    @Test
    public void minModeActiveBeforeStartKeepsIrcOff() {
        Settings.Global.putInt(f.context.getContentResolver(), "minmode_active", 1);
        f.start();
        f.lux(20000f);
        assertEquals(Byte.valueOf((byte) 0), f.hal.ircMode);
    }
}
