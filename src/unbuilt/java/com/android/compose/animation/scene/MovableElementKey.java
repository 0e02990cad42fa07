/*
 * Makes an element key that requires a content picker and always gets an identity object of its
 * own.
 */
package com.android.compose.animation.scene;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

import java.util.Objects;

public final class MovableElementKey extends ElementKey {
    public MovableElementKey(String str, StaticElementContentPicker staticElementContentPicker) {
        // The mask 8 leaves bit 2 clear (8 & 2 = 0), so ElementKey keeps the new Object passed
        // here as the identity. A null picker throws NullPointerException.
        super(str, new Object(), (StaticElementContentPicker) Objects.requireNonNull(staticElementContentPicker), 8);
    }

    @Override // com.android.compose.animation.scene.ElementKey, java.lang.Object
    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("MovableElementKey(debugName=", this.debugName, ")");
    }
}
