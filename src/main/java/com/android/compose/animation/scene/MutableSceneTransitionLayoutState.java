/*
 * Declares no members, so it only serves as a type that callers can refer to.
 */
package com.android.compose.animation.scene;

public interface MutableSceneTransitionLayoutState {
}
