/*
 * Drives the service end to end under Robolectric through a ServiceHost that boots it, delivers
 * intents, runs the main looper and records in host.hal what the HAL was told. Each test boots
 * first, then changes a setting, a flag or a broadcast and checks the recorded HAL values, the
 * dump text or the manager's display list. Comfort View checks poll through awaitCv, and tearDown
 * clears the provider singleton between tests.
 */
package com.android.pixeldisplayservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.DeviceConfig;
import android.provider.Settings;

import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider;
import com.android.pixeldisplayservice.managers.DisplayFixture;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs that start from the service: boot, user switch, debug command, brightness broadcast, dump
 * and the enable flag. The build type is read once when the classes load, so this class asks for
 * a sandbox of its own with an instrumentation set that no other test class uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayFixture.Global.class, instrumentedPackages = {
        "com.android.pixeldisplayservice.PixelDisplayManager",
        "com.android.pixeldisplayservice.utils.DebugUtils"})
public class DisplayServiceTest {
    // Action of the debug broadcast; the command_type extra selects the command and the other
    // extras carry its arguments.
    private static final String DEBUG_COMMAND = "com.android.pixeldisplayservice.DEBUG_COMMAND";

    // JUnit builds a new test instance for each test, so each test gets a fresh host.
    private final ServiceHost host = new ServiceHost();

    @After
    public void tearDown() {
        // Clears the static provider so a later test does not inherit values tuned by debug
        // commands.
        ComfortViewManagerProvider.comfortViewManagerProviderSingleton = null;
    }

    @Test
    public void bootStartsTheDisplaysOnTheHal() throws Exception {
        PixelDisplayManager manager = host.boot().mPixelDisplayManager;
        assertEquals(1, manager.mSinglePixelDisplays.size());
        // Boot pushes the starting state to the HAL: min mode off, IRC mode 0, a proximity
        // callback registered, and Comfort View disabled at intensity 0.
        assertEquals(Boolean.FALSE, host.hal.minMode);
        assertEquals(Byte.valueOf((byte) 0), host.hal.ircMode);
        assertNotNull(host.hal.proximityCallback);
        assertTrue(awaitCv(false, 0));
    }

    @Test
    public void userSwitchRestartsForTheNewUserAndIgnoresAMissingUser() {
        host.boot();
        // Written for user 10 only, so it becomes visible once the switch to user 10 is handled.
        Settings.System.putIntForUser(host.app.getContentResolver(), "cv_enabled", 1, 10);
        // Carries no EXTRA_USER_HANDLE, so the switch is logged as undefined and the current user
        // stays 0.
        host.send(new Intent(Intent.ACTION_USER_SWITCHED));
        assertTrue(ShadowLog.getLogsForTag("DisplayModesMonitor").stream()
                .anyMatch(log -> log.msg.equals("ignore undefined user")));
        assertTrue(host.dump().contains("mCurrentUserId: 0"));

        host.send(new Intent(Intent.ACTION_USER_SWITCHED)
                .putExtra(Intent.EXTRA_USER_HANDLE, 10));
        String dump = host.dump();
        assertTrue(dump.contains("mCurrentUserId: 10"));
        assertTrue(dump.contains("    Cv: true"));
    }

    @Test
    public void debugCommandsTuneTheRebuiltComfortViewAndBadOnesChangeNothing() throws Exception {
        host.boot();
        ComfortViewManagerProvider provider = ComfortViewManagerProvider.getInstance();
        // Four bad commands: none given, an unknown type, a negative duration, and a lux mapping
        // with only one of the ten intensity keys.
        host.send(new Intent(DEBUG_COMMAND));
        host.send(new Intent(DEBUG_COMMAND).putExtra("command_type", "cv_set_nothing"));
        host.send(new Intent(DEBUG_COMMAND)
                .putExtra("command_type", "cv_set_transition_low_to_high_time_ms")
                .putExtra("duration", -1));
        Bundle partial = new Bundle();
        partial.putString("command_type", "cv_set_lux_mapping");
        partial.putInt("intensity#10", 1);
        host.send(new Intent(DEBUG_COMMAND).putExtras(partial));
        // Both values still hold after the bad commands, showing that none of them was applied.
        assertEquals(1111, provider.adaptiveModeTransitionLowToHighStepDurationMs);
        assertEquals(10f, provider.comfortViewLuxMapping.get(0).lux, 0f);

        // intensity#N = 11 - N lux: 3.5 lux now maps to intensity 7, where the default gives 10.
        Bundle mapping = new Bundle();
        mapping.putString("command_type", "cv_set_lux_mapping");
        for (int intensity = 10; intensity >= 1; intensity--) {
            mapping.putInt("intensity#" + intensity, 11 - intensity);
        }
        host.send(new Intent(DEBUG_COMMAND).putExtras(mapping));
        Settings.System.putInt(host.app.getContentResolver(), "cv_dynamic_enabled", 1);
        Settings.System.putInt(host.app.getContentResolver(), "cv_enabled", 1);
        // Runs the settings observers so Comfort View sees both flags before polling starts.
        host.idle();
        assertTrue(awaitCv(true, 7));
    }

    @Test
    public void brightnessBroadcastSetsScreenContextLoggingOnHalVersion22AndNewer() {
        host.boot();
        Intent intent = new Intent(DisplayService.ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION)
                .putExtra("enabled", true);
        // The same intent is sent at version 21, where the HAL call is skipped and the value stays
        // null, and at version 22, where it is set.
        host.hal.interfaceVersion = 21;
        host.send(intent);
        assertNull(host.hal.screenContextLoggingEnabled);
        host.hal.interfaceVersion = 22;
        host.send(intent);
        assertEquals(Boolean.TRUE, host.hal.screenContextLoggingEnabled);
    }

    @Test
    public void dumpPrintsTheManagerEachDisplayAndComfortView() {
        host.boot();
        String dump = host.dump();
        for (String section : new String[] {"PixelDisplayManager:", "SettingsObserver:",
                "SkinThermObserver:", "LbeSwitchManager:", "IrcModeManager:", "MinModeManager:",
                "SingleDisplayObserver:", "CvManager:"}) {
            // The section name is the failure message, so a failure names the absent header.
            assertTrue(section, dump.contains(section));
        }
    }

    @Test
    public void enableFlagStopsAndRebuildsTheDisplays() {
        PixelDisplayManager manager = host.boot().mPixelDisplayManager;
        // Disabling empties the display list and the dump reports it; enabling rebuilds exactly
        // one display on the same manager object.
        setEnabled("false");
        assertTrue(manager.mSinglePixelDisplays.isEmpty());
        assertTrue(host.dump().contains("Enabled: false"));
        setEnabled("true");
        assertEquals(1, manager.mSinglePixelDisplays.size());
    }

    private void setEnabled(String value) {
        // Stores the property, then calls onPropertiesChanged directly with the same value on the
        // observer taken by reflection from mDeviceConfigObserver, and idles so the work it posts
        // runs.
        DeviceConfig.setProperty("display_manager", "pixel_display_manager_enabled", value, false);
        DeviceConfigObserver observer = ReflectionHelpers.getField(
                host.service.mPixelDisplayManager, "mDeviceConfigObserver");
        observer.onPropertiesChanged(new DeviceConfig.Properties.Builder("display_manager")
                .setString("pixel_display_manager_enabled", value).build());
        host.idle();
    }

    /** Comfort View runs on its own coroutine threads; waits for the HAL to be told this mode. */
    private boolean awaitCv(boolean enabled, int intensity) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds in all; each round feeds a 3.5 lux light
        // event from host.light and returns as soon as both HAL values match.
        for (int i = 0; i < 100; i++) {
            shadowOf(host.app.getSystemService(SensorManager.class))
                    .sendSensorEventToListeners(
                            SensorEventBuilder.newBuilder(host.light, new float[] {3.5f}).build());
            // Comparing from the boxed expected value also copes with HAL fields that are still
            // null.
            if (Boolean.valueOf(enabled).equals(host.hal.cvEnabled)
                    && Integer.valueOf(intensity).equals(host.hal.cvIntensity)) {
                return true;
            }
            Thread.sleep(50);
            // Runs main-looper work posted by the Comfort View threads before the next round.
            host.idle();
        }
        return false;
    }
}
