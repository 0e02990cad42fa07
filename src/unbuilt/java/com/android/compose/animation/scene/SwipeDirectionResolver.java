/*
 * Maps a LayoutDirection to a SwipeDirection$Resolved, choosing the rule by classId. Ids 0 to
 * 3 give a fixed direction, and the other ids depend on the layout direction.
 */
package com.android.compose.animation.scene;

import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;

public final class SwipeDirectionResolver implements Function1 {
    public final byte classId;

    public SwipeDirectionResolver(byte classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object direction) {
        // The argument is cast even for cases that ignore it, so a non-LayoutDirection argument
        // throws ClassCastException whatever the id is.
        LayoutDirection layoutDirection = (LayoutDirection) direction;
        switch (this.classId) {
            case 0: {
                SwipeDirection up = SwipeDirection.Up;
                return SwipeDirection$Resolved.Up;
            }
            case 1: {
                SwipeDirection up = SwipeDirection.Up;
                return SwipeDirection$Resolved.Down;
            }
            case 2: {
                SwipeDirection up = SwipeDirection.Up;
                return SwipeDirection$Resolved.Left;
            }
            case 3: {
                SwipeDirection up = SwipeDirection.Up;
                return SwipeDirection$Resolved.Right;
            }
            // Case 4 and the default mirror each other: with Ltr, case 4 gives Left and the
            // default gives Right; with any other direction the two swap.
            case 4: {
                SwipeDirection up = SwipeDirection.Up;
                return layoutDirection == LayoutDirection.Ltr ? SwipeDirection$Resolved.Left : SwipeDirection$Resolved.Right;
            }
            default: {
                SwipeDirection up = SwipeDirection.Up;
                return layoutDirection == LayoutDirection.Ltr ? SwipeDirection$Resolved.Right : SwipeDirection$Resolved.Left;
            }
        }
    }
}
