/*
 * Checks thermal compensation on the default display. It covers whether the panel is supported,
 * which image index a brightness and temperature pair maps to, and that a hot display shows one
 * overlay window with the thermal image. Support is matched through the display's unique id, so
 * the supported cases set it first. The overlay is also switched off and on through device config.
 */
package com.android.pixeldisplayservice.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.os.IThermalService;
import android.os.Looper;
import android.os.Temperature;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class)
public class ThermalCompensationManagerTest {
    private final DisplayFixture f = new DisplayFixture();

    /** Gives the default display the unique id that the resources name for compensation. */
    private static void setUniqueId(String id) {
        // Calls the shadow's changeDisplay by reflection with a consumer that edits display 0's
        // config in place.
        ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay",
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Consumer.class, (Consumer<DisplayConfig>) c -> c.uniqueId = id));
    }

    private ThermalCompensationManager newManager() {
        // Builds a manager apart from SinglePixelDisplay, so its support and index methods can be
        // called directly.
        return new ThermalCompensationManager(f.context, f.handler, f.deviceConfig, f.skinTherm,
                new SingleDisplayObserver(f.context, f.global,
                        f.context.getSystemService(DisplayManager.class).getDisplay(0)));
    }

    @Test
    public void hotDisplayShowsTheThermalImage() {
        setUniqueId("local:0");
        f.start();
        // The thermal service is replaced after start, so the next read returns a single skin
        // reading of 5 under that name.
        f.skinTherm.mThermalService = new IThermalService.Default() {
            @Override
            public Temperature[] getCurrentTemperatures() {
                return new Temperature[] {new Temperature(5f, Temperature.TYPE_SKIN,
                        "INNER-DISPLAY-DIFF", Temperature.THROTTLING_NONE)};
            }
        };
        // The display change makes the display run its compensation check again.
        f.displayChanged();
        // Advances the looper five seconds so delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowWindowManagerImpl windows =
                (ShadowWindowManagerImpl) shadowOf(f.context.getSystemService(WindowManager.class));
        List<View> overlays = windows.getViews();
        assertEquals(1, overlays.size());
        ImageView image = overlays.get(0).findViewById(R.id.compensation_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // thermal_3: the hottest image of the brighter row
        assertEquals(0x20 + 3 * 0x18, Color.alpha(shown.getPixel(0, 0)));
        // Turning it off removes the overlay at once.
        f.deviceConfig("thermal_compensation_enabled", "false");
        assertEquals(0, windows.getViews().size());
        f.deviceConfig("thermal_compensation_enabled", "true");
        // Turning it back on alone shows nothing here; a restart followed by a display change
        // brings the overlay back.
        f.display.stop();
        f.display.start();
        f.displayChanged();
        assertEquals(1, windows.getViews().size());
    }

    @Test
    public void imageIndexFollowsBrightnessRowAndTemperature() {
        setUniqueId("local:0");
        ThermalCompensationManager manager = newManager();
        assertTrue(manager.isSupported());
        // At brightness 0.2, 2 degrees is below the first temperature step and gives -1, while 3
        // gives index 0.
        assertEquals(-1, manager.getThermalCompensationImageIndex(0.2f, 2f));
        assertEquals(0, manager.getThermalCompensationImageIndex(0.2f, 3f));
        assertEquals(1, manager.getThermalCompensationImageIndex(0.3f, 5f));
        assertEquals(2, manager.getThermalCompensationImageIndex(0.5f, 4f));
        assertEquals(3, manager.getThermalCompensationImageIndex(0.6f, 5f));
        // 0.7 falls in no brightness row, so the index is -1 even at the temperature that gave 3
        // at 0.6.
        assertEquals(-1, manager.getThermalCompensationImageIndex(0.7f, 5f));
    }

    @Test
    public void otherDisplaysAreNotSupported() {
        // Without setUniqueId the display's id matches no compensation resources.
        assertFalse(newManager().isSupported());
    }
}
