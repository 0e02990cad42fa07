/*
 * Wraps a lockscreen element plugin through PluginProtector so that failures in its calls go to
 * the listener. If no wrapper is produced, it falls back to the unwrapped plugin.
 */
package com.android.systemui.plugins.keyguard.ui.composable.elements;

import android.util.Log;

import com.android.systemui.plugins.PluginProtector;
import com.android.systemui.plugins.ProtectedPluginListener;

public class BaseLockscreenElementProtector {
    private static final String TAG = "BaseLockscreenElementProtector";
    private static final String CLASS = "BaseLockscreenElement";

    private BaseLockscreenElementProtector() {
    }

    public static BaseLockscreenElement protect(BaseLockscreenElement plugin, ProtectedPluginListener listener) {
        BaseLockscreenElement protector =
                (BaseLockscreenElement) PluginProtector.tryProtect(plugin, listener);

        if (protector != null) {
            return protector;
        }

        // Reached only when tryProtect returns null, so the caller still receives the original
        // plugin, just unwrapped.
        Log.wtf(TAG, "Failed to protect: " + plugin);
        return plugin;
    }
}
