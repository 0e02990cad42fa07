/*
 * Base plugin interface: version -1, onCreate only null-checks both contexts, onDestroy does
 * nothing.
 */
package com.android.systemui.plugins;

import android.content.Context;

public interface Plugin {
    default int getVersion() {
        return -1;
    }

    default void onCreate(Context sysuiContext, Context pluginContext) {
        sysuiContext.getClass();
        pluginContext.getClass();
    }

    default void onDestroy() {
    }
}
