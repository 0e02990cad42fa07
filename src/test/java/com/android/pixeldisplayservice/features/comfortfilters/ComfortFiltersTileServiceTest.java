package com.android.pixeldisplayservice.features.comfortfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.ColorDisplayManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Switch;
import android.widget.TextView;

import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService;

import java.time.LocalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowColorDisplayManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ComfortFiltersTileServiceTest.ShadowCustomTimes.class)
public class ComfortFiltersTileServiceTest {
    /** Host side: answers the Night Light custom times that Robolectric does not shadow. */
    @Implements(value = ColorDisplayManager.class, isInAndroidSdk = false)
    public static class ShadowCustomTimes extends ShadowColorDisplayManager {
        @Implementation
        protected LocalTime getNightDisplayCustomStartTime() {
            // The fixed custom window runs from 22:00 to 06:00 and crosses midnight.
            return LocalTime.of(22, 0);
        }

        @Implementation
        protected LocalTime getNightDisplayCustomEndTime() {
            return LocalTime.of(6, 0);
        }
    }

    /** Host side: the quick-settings service that binds the tile; counts the dialogs shown. */
    static class StandInQsService extends IQSService.Stub {
        /**
         * onShowDialog increments this counter, so a single click can be shown to report exactly
         * one dialog to the host.
         */
        int dialogsShown;
        /**
         * isLocked returns this flag. The lock test sets it for one tap only.
         */
        boolean locked;
        public Tile getTile(IBinder token) { return null; }
        public void updateQsTile(Tile tile, IBinder token) {}
        public void updateStatusIcon(IBinder token, android.graphics.drawable.Icon icon, String d) {}
        public void onShowDialog(IBinder token) { dialogsShown++; }
        public void onStartActivity(IBinder token) {}
        public void startActivity(IBinder token, android.app.PendingIntent intent) {}
        public boolean isLocked() { return locked; }
        public boolean isSecure() { return false; }
        /**
         * Does nothing, so when the tile asks the host to unlock and run, the unlock never
         * completes and its runnable never runs.
         */
        public void startUnlockAndRun(IBinder token) {}
        public void onDialogHidden(IBinder token) {}
        public void onStartSuccessful(IBinder token) {}
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final StandInQsService qs = new StandInQsService();

    private ComfortFiltersTileService bindTile() {
        // TileService reads the "service" extra on bind to reach its host's IQSService, and it
        // reads the "token" extra as the tile's token. The new Binder serves as that token.
        Intent intent = new Intent(app, ComfortFiltersTileService.class)
                .putExtra("service", qs.asBinder()).putExtra("token", new Binder());
        // bind() delivers this intent to onBind. Without it the tile would have no host service to
        // report to.
        return Robolectric.buildService(ComfortFiltersTileService.class, intent).create().bind().get();
    }

    private static void awaitState(ComfortFiltersTileService tile, int state) throws Exception {
        // The loop runs at most 500 rounds of idling and sleeping 10 ms, about 5 seconds in all.
        // The assert after the loop fails with the last state seen.
        for (int i = 0; i < 500 && tile.getQsTile().getState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(state, tile.getQsTile().getState());
    }

    private AlertDialog click(ComfortFiltersTileService tile) {
        tile.onClick();
        // Runs what onClick posted to the main thread before the latest dialog is read. The cast
        // expects the tile to show an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tileFollowsFiltersAndDialogSwitchesWriteThem() throws Exception {
        ColorDisplayManager cdm = app.getSystemService(ColorDisplayManager.class);
        ComfortFiltersTileService tile = bindTile();
        tile.onStartListening();
        assertEquals(app.getString(R.string.comfort_filters_qs_tile_title), tile.getQsTile().getLabel());
        // A fresh environment has cv_enabled and Night Light both off, so the tile starts
        // inactive.
        awaitState(tile, Tile.STATE_INACTIVE);
        Settings.System.putInt(resolver, "cv_enabled", 1);
        // Either filter being on makes the tile active. Comfort View is checked here, and Night
        // Light below.
        awaitState(tile, Tile.STATE_ACTIVE);
        Settings.System.putInt(resolver, "cv_enabled", 0);
        awaitState(tile, Tile.STATE_INACTIVE);
        // The host turns Night Light on: its state and the secure setting its listener watches.
        cdm.setNightDisplayActivated(true);
        Settings.Secure.putInt(resolver, Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 1);
        awaitState(tile, Tile.STATE_ACTIVE);
        tile.onStopListening();

        // Listening has stopped, yet the dialog's switch still shows this value. So the dialog
        // reads the setting when it opens.
        Settings.System.putInt(resolver, "cv_enabled", 1);
        AlertDialog dialog = click(tile);
        assertTrue(dialog.isShowing());
        assertEquals(1, qs.dialogsShown);
        Switch comfortView = dialog.findViewById(R.id.switch_comfort_view);
        Switch nightLight = dialog.findViewById(R.id.switch_night_light);
        assertTrue(comfortView.isChecked());
        assertTrue(nightLight.isChecked());
        comfortView.setChecked(false);
        // The read defaults to 1, so a 0 can only come from the switch writing it, not from a
        // missing setting.
        assertEquals(0, Settings.System.getInt(resolver, "cv_enabled", 1));
        nightLight.setChecked(false);
        // The Night Light switch is checked through ColorDisplayManager's activated state.
        assertFalse(cdm.isNightDisplayActivated());

        // The negative button leads to the same settings action as the pre-trampoline activity,
        // also in a new task. Idling lets the start reach the shadow application.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.COMFORT_FILTERS_SETTINGS", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void summariesFollowAutoModeAndAmbientAdaptation() {
        ColorDisplayManager cdm = app.getSystemService(ColorDisplayManager.class);
        ComfortFiltersTileService tile = bindTile();
        // The array is indexed by auto mode, in the order the loop sets it: 0 no schedule, 1
        // custom, 2 sunset to sunrise.
        int[] nightLightSummaries = {
                R.string.comfort_filters_night_light_preference_no_schedule_summary,
                R.string.comfort_filters_night_light_preference_custom_summary,
                R.string.comfort_filters_night_light_preference_sunset_to_sunrise_summary};
        AlertDialog previous = null;
        for (int autoMode = 0; autoMode < 3; autoMode++) {
            cdm.setNightDisplayAutoMode(autoMode);
            // autoMode % 2 gives 0, 1, 0. The adaptive Comfort View summary is expected on the
            // middle pass and the manual one on the other two.
            Settings.System.putInt(resolver, "cv_dynamic_enabled", autoMode % 2);
            AlertDialog dialog = click(tile);
            TextView nightLight = dialog.findViewById(R.id.night_light_summary_text);
            TextView comfortView = dialog.findViewById(R.id.comfort_view_summary_text);
            assertEquals(app.getString(nightLightSummaries[autoMode]), nightLight.getText().toString());
            assertEquals(app.getString(autoMode % 2 == 1
                    ? R.string.comfort_filters_comfort_view_preference_adaptive_summary
                    : R.string.comfort_filters_comfort_view_preference_manual_summary),
                    comfortView.getText().toString());
            // A new click replaces the dialog shown before.
            if (previous != null) {
                assertFalse(previous.isShowing());
            }
            // Kept so that the next pass can check that its click closed this dialog.
            previous = dialog;
        }
    }

    /**
     * Host side: the tile talks to the stand-in quick-settings service itself, whose lock screen
     * the user never unlocks (Robolectric's own shadow unlocks at once).
     */
    @Implements(TileService.class)
    public static class LockScreenOfTheQsService {}

    @Test
    @Config(shadows = LockScreenOfTheQsService.class)
    public void tapWhoseUnlockNeverCompletesLeavesTheShownDialogCurrent() {
        ComfortFiltersTileService tile = bindTile();
        AlertDialog shown = click(tile);
        qs.locked = true;
        tile.onClick();
        qs.locked = false;
        // A third tap, now unlocked, must still close the first dialog, which the blocked tap left
        // as the current one.
        click(tile);
        assertFalse(shown.isShowing());
    }
}
