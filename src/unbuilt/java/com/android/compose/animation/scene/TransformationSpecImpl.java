/*
 * Holds a transformation spec that does not change after construction: its progress animation, the
 * swipe direction it naturally runs in, its matchers and whether it plays reversed.
 */
package com.android.compose.animation.scene;

import androidx.compose.animation.core.SnapSpec;

import java.util.List;

public final class TransformationSpecImpl implements TransformationSpec {
    public final SwipeDirection intrinsicDirection;
    public final boolean isReversed;
    public final List transformationMatchers;
    public final SnapSpec progressSpec;

    public TransformationSpecImpl(SnapSpec snapSpec, SwipeDirection intrinsicDirection, List transformationMatchers, boolean isReversed) {
        // Rejects a null matcher list with NullPointerException; the direction and the snap spec
        // may be null.
        transformationMatchers.getClass();
        this.progressSpec = snapSpec;
        this.intrinsicDirection = intrinsicDirection;
        this.transformationMatchers = transformationMatchers;
        this.isReversed = isReversed;
    }
}
