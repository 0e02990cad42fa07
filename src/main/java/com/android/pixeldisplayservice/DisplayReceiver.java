/*
 * Handles the service's three broadcast types in one class, choosing the handling by the byte id
 * given at construction. User switches are forwarded to the service. Debug command bundles change
 * ComfortView timing or the lux mapping on the shared ComfortViewManagerProvider instance and then
 * request a manager reset. Brightness user-change intents are posted to the manager's handler. The
 * class holds no state beyond the service and the id, and runs on whatever handler the service
 * registered it with.
 */
package com.android.pixeldisplayservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;

import com.android.pixeldisplayservice.features.comfortview.data.ComfortViewLuxIntensityEntry;
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DisplayReceiver extends BroadcastReceiver {
    /**
     * Back-reference used to reach onSwitchUser, resetPixelDisplayManager and
     * mPixelDisplayManager.
     */
    private final DisplayService service;
    /**
     * 0 handles user switches and 1 handles debug commands; every other value, including the 2 the
     * service passes, falls to the brightness branch.
     */
    private final byte receiverId;

    public DisplayReceiver(DisplayService service, byte receiverId) {
        super();
        this.receiverId = receiverId;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (receiverId) {
            case 0:
                // The action is checked again even though the filter already limits it, and a null
                // intent is ignored.
                if (intent != null && Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    // -10000 is the default when the extra is missing, and that value is treated
                    // as no user, so nothing is forwarded.
                    int intExtra = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                    if (intExtra == UserHandle.USER_NULL) {
                        Log.w("DisplayModesMonitor", "ignore undefined user");
                    } else {
                        service.onSwitchUser(intExtra);
                    }
                }
                break;
            case 1:
                // Every delivered intent is logged before its action is checked.
                if (intent != null) {
                    Log.d("DisplayModesMonitor", "onReceive: " + intent.getAction());
                    if ("com.android.pixeldisplayservice.DEBUG_COMMAND".equals(intent.getAction())) {
                        Bundle bundleExtra = intent.getExtras();
                        // A missing bundle exits without the reset; an empty bundle, in contrast,
                        // is logged and still reaches the reset below.
                        if (bundleExtra == null) {
                            Log.w("DisplayModesMonitor", "INTENT_ACTION_DEBUG_COMMAND Intent has no parameters");
                            break;
                        } else {
                            if (bundleExtra.isEmpty()) {
                                Log.w("PixelDisplayService-DebugUtils", "Intent debug command bundle has no parameters");
                            } else {
                                // A bundle without command_type is logged and no command runs, but
                                // the reset is still requested.
                                String command = bundleExtra.getString("command_type");
                                if (command != null) {
                                    // The label lets the lux-mapping loop leave the whole switch
                                    // at once, not just the for loop, so a partial mapping is
                                    // never stored.
                                    commandSwitch:
                                    switch (command) {
                                        case "cv_set_transition_dynamic_init_adaptation_time_ms":
                                            // Each duration command reads duration with -1 as the
                                            // missing marker, so an explicit -1 is refused too,
                                            // while any other value, zero or negative included, is
                                            // stored as given.
                                            int durationMs = bundleExtra.getInt("duration", -1);
                                            if (durationMs == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid transition duration: " + durationMs);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing high to low transition duration: " + durationMs);
                                                ComfortViewManagerProvider.getInstance().dynamicModeFirstAdaptationStepDurationMs = durationMs;
                                                break;
                                            }
                                        case "cv_set_transition_dynamic_init_snap_time_ms":
                                            int durationMs2 = bundleExtra.getInt("duration", -1);
                                            if (durationMs2 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid transition duration: " + durationMs2);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing high to low transition duration: " + durationMs2);
                                                ComfortViewManagerProvider.getInstance().dynamicModeSnapStepDurationMs = durationMs2;
                                                break;
                                            }
                                        case "cv_set_transition_high_to_low_time_ms":
                                            int durationMs3 = bundleExtra.getInt("duration", -1);
                                            if (durationMs3 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid transition duration: " + durationMs3);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing high to low transition duration: " + durationMs3);
                                                ComfortViewManagerProvider.getInstance().adaptiveModeTransitionHighToLowStepDurationMs = durationMs3;
                                                break;
                                            }
                                        case "cv_set_lux_mapping":
                                            // Built from scratch, so a command replaces the whole
                                            // mapping rather than editing single entries.
                                            List luxIntensityMapping = new ArrayList();
                                            // Intensities are visited from 10 down to 1, each
                                            // needing an extra named intensity# followed by that
                                            // number. For example, intensity#10=2 and
                                            // intensity#9=20 become entries (2.0, 10) and (20.0,
                                            // 9), so the list follows descending intensity.
                                            for (Number intensity : CollectionsKt.listOf(10, 9, 8, 7, 6, 5, 4, 3, 2, 1)) {
                                                int intensityValue = intensity.intValue();
                                                int luxValue = bundleExtra.getInt("intensity#" + intensityValue, -1);
                                                if (luxValue != -1) {
                                                    luxIntensityMapping.add(new ComfortViewLuxIntensityEntry(luxValue, intensityValue));
                                                } else {
                                                    Log.w("PixelDisplayService-DebugUtils", "Missing lux value for intensity " + intensityValue + ". Skipping.");
                                                    // One missing key, say intensity#7, abandons the
                                                    // command after 10, 9 and 8 were read; the old
                                                    // mapping stays, and control goes on to the reset.
                                                    break commandSwitch;
                                                }
                                            }
                                            // Catch-all entry for any lux above the highest threshold
                                            luxIntensityMapping.add(new ComfortViewLuxIntensityEntry(Float.POSITIVE_INFINITY, 0));
                                            Log.i("PixelDisplayService-DebugUtils", "Changing lux-intensity mapping to: " + luxIntensityMapping);
                                            // A complete command stores 11 entries: ten from the
                                            // bundle plus the infinite catch-all mapped to
                                            // intensity 0.
                                            ComfortViewManagerProvider.getInstance().comfortViewLuxMapping = luxIntensityMapping;
                                            break;
                                        case "cv_set_light_to_dark_debounce_time_ms":
                                            int durationMs4 = bundleExtra.getInt("duration", -1);
                                            if (durationMs4 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid debounce duration: " + durationMs4);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing light to dark debounce duration: " + durationMs4);
                                                ComfortViewManagerProvider.getInstance().adaptiveModeLightToDarkDebounceDurationMs = durationMs4;
                                                break;
                                            }
                                        case "cv_set_transition_low_to_high_time_ms":
                                            int durationMs5 = bundleExtra.getInt("duration", -1);
                                            if (durationMs5 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid transition duration: " + durationMs5);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing low to high transition duration: " + durationMs5);
                                                ComfortViewManagerProvider.getInstance().adaptiveModeTransitionLowToHighStepDurationMs = durationMs5;
                                                break;
                                            }
                                        case "cv_set_dark_to_light_debounce_time_ms":
                                            int durationMs6 = bundleExtra.getInt("duration", -1);
                                            if (durationMs6 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid debounce duration: " + durationMs6);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing dark to light debounce duration: " + durationMs6);
                                                ComfortViewManagerProvider.getInstance().adaptiveModeDarkToLightDebounceDurationMs = durationMs6;
                                                break;
                                            }
                                        case "cv_set_dynamic_init_delay_ms":
                                            int durationMs7 = bundleExtra.getInt("duration", -1);
                                            if (durationMs7 == -1) {
                                                Log.w("PixelDisplayService-DebugUtils", "Invalid transition duration: " + durationMs7);
                                                break;
                                            } else {
                                                Log.i("PixelDisplayService-DebugUtils", "Changing high to low transition duration: " + durationMs7);
                                                ComfortViewManagerProvider.getInstance().dynamicModeMaxIntensityDelayDurationMs = durationMs7;
                                                break;
                                            }
                                        // Unrecognized commands are only logged, and the reset
                                        // still follows.
                                        default:
                                            Log.w("PixelDisplayService-DebugUtils", "Unknown command type: " + command);
                                            break;
                                    }
                                } else {
                                    Log.w("PixelDisplayService-DebugUtils", "Unknown command type: " + command);
                                }
                            }
                            // Runs for every non-null bundle, whether or not a command applied;
                            // the service decides whether a reset actually happens.
                            service.resetPixelDisplayManager();
                            break;
                        }
                    }
                }
                break;
            default:
                // Handles the brightness user-change action; any other action is only logged.
                if (intent != null) {
                    Log.d("DisplayModesMonitor", "onReceive: " + intent.getAction());
                    if (DisplayService.ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION.equals(intent.getAction())) {
                        // A missing enabled extra reads as false.
                        boolean booleanExtra = intent.getBooleanExtra("enabled", false);
                        PixelDisplayManager pixelDisplayManager = service.mPixelDisplayManager;
                        Handler handler = pixelDisplayManager.mHandler;
                        PixelDisplayManagerScreenContextRunnable userChange = new PixelDisplayManagerScreenContextRunnable();
                        userChange.owner = pixelDisplayManager;
                        userChange.enabled = booleanExtra;
                        // The fence makes the manager and flag visible on the runnable before it
                        // is posted, so the change runs on the manager thread in order with other
                        // queued work.
                        VarHandle.storeStoreFence();
                        handler.post(userChange);
                    }
                }
                break;
        }
    }
}
