/*
 * Hosts the display-tuning manager in an Android service. onCreate builds a PixelDisplayManager on
 * its own HandlerThread and registers the broadcast receivers; the first onStartCommand then wires
 * the DeviceConfig properties and, when enabled, posts the start task. Every later action (user
 * switch, brightness user change, debug reset) becomes a runnable that carries its arguments and
 * is posted to the manager's handler, so manager work runs in queue order on one background
 * thread. Receivers run on the main-thread handler and reach the manager through
 * mPixelDisplayManager, which must be set before any receiver is registered. dump walks the
 * manager, its observers and each SinglePixelDisplay to print their state.
 */
package com.android.pixeldisplayservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.pixeldisplayservice.utils.DebugUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Started, not bound, service that holds no display logic of its own and only forwards events to
 * PixelDisplayManager.
 */
public class DisplayService extends Service {
    private static final boolean DEBUG = false;
    private static final String TAG = "DisplayModesMonitor";
    /**
     * Broadcast action the brightness receiver listens for; DisplayReceiver compares incoming
     * intents against this same constant.
     */
    public static final String ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION = "android.display.action.SCREEN_BRIGHTNESS_USER_CHANGE_ACTION";

    /**
     * Created with no looper argument, so it uses the looper of the thread constructing the
     * service, normally the main thread; all three receivers deliver onReceive through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set only when the debug intent feature is on, so it can still be null in onDestroy.
     */
    private BroadcastReceiver mDebugCommandsReceiver;

    /**
     * Assigned once in onCreate and read by the receivers and onStartCommand without null checks,
     * so those paths rely on onCreate having run first.
     */
    PixelDisplayManager mPixelDisplayManager;

    private BroadcastReceiver mScreenBrightnessUserChangeReceiver;

    private BroadcastReceiver mUserSwitchedReceiver;

    /**
     * Called from the user-switch receiver on the main thread; it never changes manager state
     * directly but hands the user id over to the manager thread.
     */
    final void onSwitchUser(int userId) {
        mPixelDisplayManager.onSwitchUser(userId);
    }

    private void registerDebugCommandsReceiver() {
        IntentFilter debugCommandFilter = new IntentFilter();
        debugCommandFilter.addAction("com.android.pixeldisplayservice.DEBUG_COMMAND");
        // Receiver id 1 selects the debug-command branch in DisplayReceiver.onReceive.
        mDebugCommandsReceiver = new DisplayReceiver(this, (byte) 1);
        // Only senders holding DEVICE_POWER can deliver this action; RECEIVER_EXPORTED lets
        // senders outside this app reach it if they hold that permission.
        registerReceiver(mDebugCommandsReceiver, debugCommandFilter,
                "android.permission.DEVICE_POWER", mHandler, Context.RECEIVER_EXPORTED);
    }

    private void registerScreenBrightnessUserChangeReceiver() {
        IntentFilter userChangeFilter = new IntentFilter();
        userChangeFilter.addAction(ACTION_SCREEN_BRIGHTNESS_USER_CHANGE_ACTION);
        // Receiver id 2 falls into DisplayReceiver's default branch, which handles the brightness
        // user-change action.
        mScreenBrightnessUserChangeReceiver = new DisplayReceiver(this, (byte) 2);
        registerReceiver(mScreenBrightnessUserChangeReceiver, 
                userChangeFilter, "android.permission.DEVICE_POWER", mHandler, Context.RECEIVER_EXPORTED);
    }

    private void registerUserSwitchEvent() {
        IntentFilter userSwitchedFilter = new IntentFilter();
        userSwitchedFilter.addAction(Intent.ACTION_USER_SWITCHED);
        // Id 0 selects the branch that reads the switched user handle and calls onSwitchUser; this
        // registration uses the four-argument form without an export flag.
        mUserSwitchedReceiver = new DisplayReceiver(this, (byte) 0);
        registerReceiver(mUserSwitchedReceiver, userSwitchedFilter, null, mHandler);
    }

    /**
     * Does nothing unless the manager exists and the debug intent feature flag is set. The reset
     * itself runs later on the manager thread, after any work already queued there.
     */
    final void resetPixelDisplayManager() {
        PixelDisplayManager pixelDisplayManager = mPixelDisplayManager;
        if (pixelDisplayManager != null && DebugUtils.isDebugIntentFeatureEnabled) {
            Log.d(TAG, "reset PixelDisplayManager");
            pixelDisplayManager.reset();
        }
    }

    /**
     * Prints the manager's snapshot: its observers, every per-display component and ComfortView.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        mPixelDisplayManager.dump(fd, writer, args);
    }

    /**
     * Binding is not supported; the service is only started, and its work comes through
     * onStartCommand and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the manager and the receivers but starts no display work; that waits for
     * onStartCommand. Manager fields are filled before the reference is published, because the
     * receivers registered below read mPixelDisplayManager as soon as they fire.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "created");
        mPixelDisplayManager = new PixelDisplayManager(this);
        // Receivers are registered only after the manager is published, because each delivery path
        // dereferences mPixelDisplayManager without a null check.
        registerUserSwitchEvent();
        // The debug receiver exists only when the debug intent feature is enabled, which is why
        // onDestroy checks it for null.
        if (DebugUtils.isDebugIntentFeatureEnabled) {
            registerDebugCommandsReceiver();
        }
        registerScreenBrightnessUserChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so each receiver is unregistered only if its field was set.
        BroadcastReceiver debugCommandReceiver = this.mDebugCommandsReceiver;
        if (debugCommandReceiver != null) {
            unregisterReceiver(debugCommandReceiver);
        }
        BroadcastReceiver userChangeReceiver = this.mScreenBrightnessUserChangeReceiver;
        if (userChangeReceiver != null) {
            unregisterReceiver(userChangeReceiver);
        }
        BroadcastReceiver userSwitchedReceiver = this.mUserSwitchedReceiver;
        if (userSwitchedReceiver != null) {
            unregisterReceiver(userSwitchedReceiver);
        }
    }

    /**
     * Runs on every start request, but the setup block runs only once because mStarted guards it.
     * A restarted service can receive a null intent, which the boot check tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Whether the start came from the locked-boot broadcast is used only in the debug log.
        boolean isLockedBootComplete =
                intent != null && Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction());
        mPixelDisplayManager.onStart(isLockedBootComplete, ActivityManager.getCurrentUser());
        // START_STICKY is returned on every call, repeats included, so the system may recreate
        // the service after it is killed.
        return START_STICKY;
    }
}
