/*
 * Wraps a LockscreenElement plugin so that every call is forwarded to the wrapped instance. Any
 * Exception or LinkageError is logged and reported to the listener before being rethrown. The
 * listener's onFail result is stored in mHasError, and only the LockscreenElement composable reads
 * it. Once it is set, later composition calls are skipped silently, while the getters keep
 * forwarding. protect never wraps an instance that is already a protector.
 */
package com.android.systemui.plugins.keyguard.ui.composable.elements;

import android.content.Context;
import android.util.Log;

import androidx.compose.runtime.Composer;

import com.android.compose.animation.scene.ElementKey;
import com.android.systemui.plugins.PluginWrapper;
import com.android.systemui.plugins.ProtectedPluginListener;

public class LockscreenElementProtector implements LockscreenElement, PluginWrapper {
    private static final String TAG = "LockscreenElementProtector";
    private static final String CLASS = "LockscreenElement";

    private LockscreenElement mInstance;
    private ProtectedPluginListener mListener;
    /**
     * Holds the listener's latest onFail verdict, so a later failure whose onFail returns false
     * clears it again.
     */
    private boolean mHasError = false;

    @Override
    public LockscreenElement getPlugin() {
        return mInstance;
    }

    private LockscreenElementProtector(LockscreenElement instance, ProtectedPluginListener listener) {
        mInstance = instance;
        mListener = listener;
    }

    public static LockscreenElementProtector protect(LockscreenElement instance, ProtectedPluginListener listener) {
        // Returning an existing protector as is keeps wrappers from nesting. That protector keeps
        // its original listener, and the listener passed here is ignored.
        return instance instanceof LockscreenElementProtector ? (LockscreenElementProtector) instance
                : new LockscreenElementProtector(instance, listener);
    }

    /**
     * The $composer and $changed arguments are passed through unchanged, so the wrapped composable
     * sees the same composition state it would have seen unwrapped.
     */
    public void LockscreenElement(LockscreenScope $receiver, Composer $composer, int $changed) {
        if (mHasError) return;
        try {
            mInstance.LockscreenElement($receiver, $composer, $changed);
        } catch (Exception | LinkageError ex) {
            Log.wtf(CLASS, "Failed to execute: " + "LockscreenElement", ex);
            mHasError = mListener.onFail(CLASS, "LockscreenElement", ex);
            // Rethrown so the caller still sees the failure. Only later calls to LockscreenElement
            // are suppressed, and only if onFail returned true.
            throw ex;
        }
    }

    public Context getContext() {
        try {
            return mInstance.getContext();
        } catch (Exception | LinkageError ex) {
            Log.wtf(CLASS, "Failed to execute: " + "getContext", ex);
            mHasError = mListener.onFail(CLASS, "getContext", ex);
            throw ex;
        }
    }

    public ElementKey getKey() {
        try {
            return mInstance.getKey();
        } catch (Exception | LinkageError ex) {
            Log.wtf(CLASS, "Failed to execute: " + "getKey", ex);
            mHasError = mListener.onFail(CLASS, "getKey", ex);
            throw ex;
        }
    }

    public BaseLockscreenElement.ElementSource getSource() {
        try {
            return mInstance.getSource();
        } catch (Exception | LinkageError ex) {
            Log.wtf(CLASS, "Failed to execute: " + "getSource", ex);
            mHasError = mListener.onFail(CLASS, "getSource", ex);
            throw ex;
        }
    }

    @Override
    public String toString() {
        return String.format("LockscreenElementProtector[%s]@%h", mInstance, hashCode());
    }
}
