/*
 * Names an element by a debug name and an identity object, both handed to Key, and prints only the
 * name.
 */
package com.android.compose.animation.scene;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

public class ElementKey extends Key {
    public ElementKey(String str, Object obj, StaticElementContentPicker staticElementContentPicker, int i) {
        // When bit 2 of i is set, obj is replaced with a fresh Object, so the key gets an identity
        // no other key shares; for example, i = 2 ignores obj.
        super((i & 2) != 0 ? new Object() : obj, str);
    }

    public static void getTestTag$annotations() {
    }

    @Override // java.lang.Object
    public String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("ElementKey(debugName=", this.debugName, ")");
    }
}
