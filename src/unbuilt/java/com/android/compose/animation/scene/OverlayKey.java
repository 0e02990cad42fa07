/*
 * Keys an overlay by an identity object and a debug name, both passed unchanged to ContentKey;
 * toString shows only the debug name.
 */
package com.android.compose.animation.scene;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

public final class OverlayKey extends ContentKey {

    @Override // java.lang.Object
    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("OverlayKey(debugName=", this.debugName, ")");
    }

    public OverlayKey(Object obj, String str) {
        super(obj, str);
    }
}
