/*
 * Keys a scene by an identity object and a debug name, both passed unchanged to ContentKey;
 * toString shows only the debug name.
 */
package com.android.compose.animation.scene;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

public final class SceneKey extends ContentKey {

    @Override // java.lang.Object
    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("SceneKey(debugName=", this.debugName, ")");
    }

    public SceneKey(Object obj, String str) {
        super(obj, str);
    }
}
