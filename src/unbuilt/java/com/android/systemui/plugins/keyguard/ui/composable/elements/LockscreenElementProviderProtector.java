/*
 * Wraps a LockscreenElementProvider plugin so that the element list it hands out holds protected
 * elements. A failing provider yields an empty list instead of throwing. Once the listener's
 * onFail result sets mHasError, getElements stops calling the plugin. protect returns an existing
 * wrapper as is, so wrappers never nest.
 */
package com.android.systemui.plugins.keyguard.ui.composable.elements;

import android.util.Log;

import com.android.systemui.plugins.PluginWrapper;
import com.android.systemui.plugins.ProtectedPluginListener;

import java.util.ArrayList;
import java.util.List;

public class LockscreenElementProviderProtector implements LockscreenElementProvider, PluginWrapper {
    private static final String TAG = "LockscreenElementProviderProtector";
    private static final String CLASS = "LockscreenElementProvider";

    private LockscreenElementProvider mInstance;
    private ProtectedPluginListener mListener;
    private boolean mHasError = false;

    @Override
    public LockscreenElementProvider getPlugin() {
        return mInstance;
    }

    private LockscreenElementProviderProtector(LockscreenElementProvider instance, ProtectedPluginListener listener) {
        mInstance = instance;
        mListener = listener;
    }

    public static LockscreenElementProviderProtector protect(LockscreenElementProvider instance, ProtectedPluginListener listener) {
        return instance instanceof LockscreenElementProviderProtector ? (LockscreenElementProviderProtector) instance
                : new LockscreenElementProviderProtector(instance, listener);
    }

    public List getElements() {
        // After a failure that onFail flagged, the plugin is never called again, and each call
        // gets a fresh empty list.
        if (mHasError) {
            return new ArrayList<BaseLockscreenElement>();
        }
        try {
            List rv = mInstance.getElements();
            List protectedList = new ArrayList<>();
            for (Object p : rv) {
                // Each element goes through BaseLockscreenElementProtector. An entry that is not a
                // BaseLockscreenElement throws ClassCastException, which the catch below turns
                // into an empty result for the whole list.
                protectedList.add(BaseLockscreenElementProtector.protect((BaseLockscreenElement) p, mListener));
            }
            return protectedList;
        } catch (Exception | LinkageError ex) {
            Log.wtf(CLASS, "Failed to execute: " + "getElements", ex);
            mHasError = mListener.onFail(CLASS, "getElements", ex);

            return new ArrayList<BaseLockscreenElement>();
        }
    }

    @Override
    public String toString() {
        return String.format("LockscreenElementProviderProtector[%s]@%h", mInstance, hashCode());
    }
}
