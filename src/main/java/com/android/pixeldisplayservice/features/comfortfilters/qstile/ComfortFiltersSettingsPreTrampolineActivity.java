/*
 * Opens the system comfort-filters settings screen with a new intent, then finishes within the
 * same onCreate, so this activity shows no screen of its own.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ComfortFiltersSettingsPreTrampolineActivity extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        startActivity(new Intent("android.settings.COMFORT_FILTERS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
