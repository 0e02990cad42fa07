/*
 * Static factory that returns a new default content picker on every call, so no two calls share an
 * instance.
 */
package com.android.compose.animation.scene;

import com.android.compose.animation.scene.util.ImmutableArraySet;

public abstract class TransitionDslKt {
    public static final TransitionDslKt$DefaultElementContentPicker$1 DefaultElementContentPicker(ImmutableArraySet set, ImmutableArraySet set2) {
        return new TransitionDslKt$DefaultElementContentPicker$1();
    }
}
