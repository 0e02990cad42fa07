/*
 * Checks zonal attenuation compensation overlays. Brightness and ambient lux each have a start
 * threshold and a lower stop threshold. The tests also cover stepping one level per interval and
 * turning the feature off through device config. Bright content comes from a histogram with every
 * count in the top bin. The shown level is read back from the mask alpha, and looper time is
 * advanced to fire delayed steps.
 */
package com.android.pixeldisplayservice.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.pixeldisplayservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class)
public class ZonalAttenuationCompensationManagerTest {
    private final DisplayFixture f = new DisplayFixture();

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf(
                f.context.getSystemService(WindowManager.class))).getViews();
    }

    /** Level of the zonal image on the overlay, from its mask alpha; -1 when none is shown. */
    private int shownLevel() {
        ImageView image = overlays().get(0).findViewById(R.id.compensation_image);
        if (!(image.getDrawable() instanceof BitmapDrawable)) return -1;
        // Inverts an alpha of 0x18 plus 0x14 per level: alpha 0x40 gives (0x40 - 0x18) / 0x14 = 2.
        return (Color.alpha(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0))
                - 0x18) / 0x14;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends the lux twice, a filter horizon apart, so the filtered value equals it. */
    private void settleLux(float lux) {
        f.lux(lux);
        // 11000 ms is longer than the filter's window, so after the second event only the new lux
        // counts in the estimate.
        idleFor(11000);
        f.lux(lux);
    }

    private void startWithBrightContent() {
        // All 100 counts sit in the top of 256 bins, so the content counts as bright; this must be
        // set before start.
        f.hal.histogramBins = new char[256];
        f.hal.histogramBins[255] = 100;
        f.start();
    }

    @Test
    public void brightScreenWithBrightContentShowsTheLevelImage() {
        startWithBrightContent();
        f.brightness(0.7f);
        f.displayChanged();
        // Two seconds lets the level climb from 0 to 2.
        idleFor(2000);
        assertEquals(1, overlays().size());
        assertEquals(2, shownLevel());
        f.deviceConfig("za_compensation_enabled", "false");
        assertEquals(0, overlays().size());
    }

    @Test
    public void brightnessStartsAboveTheThresholdAndStopsOnceTheImageIsGone() {
        startWithBrightContent();
        f.brightness(0.59f);
        f.displayChanged();
        // Brightness 0.59 is below the start threshold, so no overlay appears.
        assertEquals(0, overlays().size());
        f.brightness(0.65f);
        f.displayChanged();
        // Brightness 0.65 starts the overlay at level 0.
        assertEquals(0, shownLevel());
        f.brightness(0.55f);
        f.displayChanged();
        // At 0.55 the image is removed but the window stays until a delay passes.
        assertEquals(-1, shownLevel());
        assertEquals(1, overlays().size());
        idleFor(1000);
        // After 1000 ms the window is gone as well.
        assertEquals(0, overlays().size());
    }

    @Test
    public void ambientLuxStartsAtFortyThousandAndStopsAtThirtyThousand() {
        f.start();
        settleLux(39000f);
        f.displayChanged();
        // 39000 lux is below the 40000 start.
        assertEquals(0, overlays().size());
        settleLux(45000f);
        f.displayChanged();
        assertEquals(1, overlays().size());
        settleLux(35000f);
        // 35000 lies between the 30000 stop and the 40000 start, so the overlay stays.
        assertEquals(1, overlays().size());
        settleLux(25000f);
        assertEquals(0, overlays().size());
    }

    @Test
    @Config(shadows = {DisplayFixture.Global.class, ShadowImagesOnly.class})
    public void shadowImagesAloneStillStartAtFortyThousandLux() {
        f.start();
        settleLux(45000f);
        f.displayChanged();
        assertEquals(1, overlays().size());
    }

    /** A panel configured with shadow compensation images only: no zonal brightness thresholds. */
    @Implements(Resources.class)
    public static class ShadowImagesOnly extends ShadowResources {
        @RealObject private Resources mResources;

        @Implementation
        protected TypedArray obtainTypedArray(int id) {
            // Any other id passes through unchanged to the real method.
            return reflector(ResourcesReflector.class, mResources).obtainTypedArray(
                    id == R.array.config_za_compensation_brightness_thresholds_list
                            ? R.array.config_za_compensation_opr_thresholds : id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            TypedArray obtainTypedArray(int id);
        }
    }

    @Test
    public void imagesStepOneLevelPerInterval() {
        startWithBrightContent();
        f.brightness(0.95f);
        f.displayChanged();
        assertEquals(0, shownLevel());
        // 800 ms is the default interval for stepping up.
        idleFor(800);
        assertEquals(1, shownLevel());
        // The step already scheduled keeps its 800 ms, so level 2 comes at 800 and only later
        // steps use 100.
        f.deviceConfig("za_compensation_interval_increase", "100");
        idleFor(799);
        assertEquals(1, shownLevel());
        idleFor(1);
        assertEquals(2, shownLevel());
        idleFor(100);
        assertEquals(3, shownLevel());
        f.brightness(0.6f);
        // Lower brightness drops one level at once, then one more after 400 ms.
        f.displayChanged();
        assertEquals(2, shownLevel());
        idleFor(400);
        assertEquals(1, shownLevel());
    }
}
