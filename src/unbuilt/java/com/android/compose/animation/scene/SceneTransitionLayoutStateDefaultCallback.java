/*
 * One Function1 class stands in for several small lambdas, and classId picks which one runs. Ids 0
 * to 2 accept a scene or overlay key and answer true. The other ids accept a one-off transition or
 * an idle state and return Unit.
 */
package com.android.compose.animation.scene;

import com.android.compose.animation.scene.content.state.TransitionState$Idle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SceneTransitionLayoutStateDefaultCallback implements Function1 {
    /**
     * Chooses the branch in invoke; any value other than 0 to 4 falls to the default case, which
     * expects an idle state.
     */
    public final byte classId;

    public SceneTransitionLayoutStateDefaultCallback(byte b) {
        this.classId = b;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.classId;
        Unit unit = Unit.INSTANCE;
        switch (b) {
            case 0:
                ((SceneKey) obj).getClass();
                return Boolean.TRUE;
            case 1:
                ((OverlayKey) obj).getClass();
                return Boolean.TRUE;
            case 2:
                ((OverlayKey) obj).getClass();
                return Boolean.TRUE;
            case 3:
                ((OneOffSceneTransition) obj).getClass();
                return unit;
            case 4:
                ((OneOffSceneTransition) obj).getClass();
                return unit;
            default:
                ((TransitionState$Idle) obj).getClass();
                return unit;
        }
    }
}
