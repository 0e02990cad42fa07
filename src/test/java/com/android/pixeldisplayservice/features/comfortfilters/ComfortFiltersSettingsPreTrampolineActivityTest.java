package com.android.pixeldisplayservice.features.comfortfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersSettingsPreTrampolineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComfortFiltersSettingsPreTrampolineActivityTest {
    @Test
    public void startsComfortFiltersSettingsAndFinishes() {
        Activity activity =
                Robolectric.buildActivity(ComfortFiltersSettingsPreTrampolineActivity.class).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.COMFORT_FILTERS_SETTINGS", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
