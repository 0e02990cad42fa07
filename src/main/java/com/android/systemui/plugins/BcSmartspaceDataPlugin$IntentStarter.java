/*
 * Launches smartspace actions through two abstract methods, one for a plain Intent and one for a
 * PendingIntent. The default startFromAction overloads, for a SmartspaceAction or a TapAction,
 * prefer the action's Intent and fall back to its PendingIntent, doing nothing when neither is
 * set. ActivityNotFoundException is logged rather than thrown; other exceptions pass through.
 */
package com.android.systemui.plugins;

import android.app.PendingIntent;
import android.app.smartspace.SmartspaceAction;
import android.app.smartspace.uitemplatedata.TapAction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public interface BcSmartspaceDataPlugin$IntentStarter {
    void startIntent(View view, Intent intent, boolean onlyProvider);

    void startPendingIntent(View view, PendingIntent pendingIntent, boolean onlyProvider);

    default void startFromAction(SmartspaceAction action, View view, boolean onlyProvider) {
        try {
            // When both are set, only the Intent is launched; onlyProvider is passed through
            // unchanged.
            if (action.getIntent() != null) {
                startIntent(view, action.getIntent(), onlyProvider);
            } else if (action.getPendingIntent() != null) {
                startPendingIntent(view, action.getPendingIntent(), onlyProvider);
            }
        } catch (ActivityNotFoundException e) {
            Log.w("BcSmartspaceDataPlugin", "Could not launch intent for action: " + action, e);
        }
    }

    default void startFromAction(TapAction action, View view, boolean onlyProvider) {
        try {
            if (action.getIntent() != null) {
                startIntent(view, action.getIntent(), onlyProvider);
            } else if (action.getPendingIntent() != null) {
                startPendingIntent(view, action.getPendingIntent(), onlyProvider);
            }
        } catch (ActivityNotFoundException e) {
            Log.w("BcSmartspaceDataPlugin", "Could not launch intent for action: " + action, e);
        }
    }
}
