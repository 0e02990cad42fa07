package com.android.pixeldisplayservice.utils;

import android.os.Build;

/** Class for util methods. */
public abstract class DebugUtils {
    /**
     * True if the current build is a userdebug or eng build.
     */
    public static final boolean isDebuggable = "userdebug".equals(Build.TYPE) | "eng".equals(Build.TYPE);

    /**
     * Returns true if this build enables debug intent features, i.e. userdebug or eng build.
     */
    public static final boolean isDebugIntentFeatureEnabled = "userdebug".equals(Build.TYPE) | "eng".equals(Build.TYPE);

    /** Returns true if the current build is a userdebug or eng build. */
    public static boolean isDebuggable() {
        return isDebuggable;
    }
}
