/*
 * Checks that the activity found for the quick-settings tile preferences action, in this app's own
 * package, starts the Comfort Filters settings screen in a new task and finishes itself. The test
 * never names the activity class: the package manager resolves it from the manifest, as the host
 * does.
 */
package com.android.pixeldisplayservice.features.comfortfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComfortFiltersSettingsPreTrampolineActivityTest {
    @Test
    @SuppressWarnings("unchecked")
    public void tilePreferencesStartComfortFiltersSettingsAndFinish() throws Exception {
        // The host opens a tile's settings by resolving this action within the tile's package.
        Context context = RuntimeEnvironment.getApplication();
        Intent preferences = new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
                .setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(preferences, 0);
        // Class.forName loads whichever class the manifest maps to the action. The cast to an
        // Activity subclass is unchecked, which is why the method suppresses that warning.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(resolved.activityInfo.name), preferences)
                .create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.COMFORT_FILTERS_SETTINGS", started.getAction());
        // The flags are tested bit by bit. The start must carry FLAG_ACTIVITY_NEW_TASK, and other
        // flags may also be present.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
