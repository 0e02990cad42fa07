/*
 * Holds an animatable factory and a run callback in two public fields, with no logic.
 */
package com.android.compose.animation.scene;

public final class OneOffAnimation {

    public AnimateContentKt$$ExternalSyntheticLambda0 animatableFactory;
    public AnimateContentKt$animateContent$2 onRun;
}
