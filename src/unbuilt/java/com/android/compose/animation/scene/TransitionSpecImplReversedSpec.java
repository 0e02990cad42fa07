/*
 * Builds the reversed form of a one-off transition's transformation spec. It asks
 * spec.transformationSpec for the forward spec, then returns a new spec with the same progress
 * animation, the swapped swipe direction and the isReversed flag flipped. Applying it to a spec it
 * already reversed restores the original flag.
 */
package com.android.compose.animation.scene;

import androidx.compose.animation.core.SnapSpec;
import androidx.compose.ui.platform.AndroidViewsHandler$$ExternalSyntheticOutline0;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.LazyKt__LazyJVMKt$$ExternalSyntheticBUOutline0;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.jvm.functions.Function1;

public final class TransitionSpecImplReversedSpec implements Function1 {
    /**
     * Must be set before invoke runs; its transformationSpec turns a one-off transition into a
     * TransformationSpecImpl.
     */
    public TransitionSpecImpl spec;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SwipeDirection swipeDirection;
        OneOffSceneTransition oneOffSceneTransition = (OneOffSceneTransition) obj;
        oneOffSceneTransition.getClass();
        TransformationSpecImpl transformationSpecImpl = (TransformationSpecImpl) this.spec.transformationSpec.invoke(oneOffSceneTransition);
        int i = 1;
        SnapSpec snapSpec = transformationSpecImpl.progressSpec;
        SwipeDirection swipeDirection2 = transformationSpecImpl.intrinsicDirection;
        // A null direction stays null. Otherwise the ordinal picks the result: 0 gives Down, 1 Up,
        // 2 Right, 3 Left, 4 End and 5 Start.
        if (swipeDirection2 != null) {
            int ordinal = swipeDirection2.ordinal();
            if (ordinal != 0) {
                if (ordinal != i) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                if (ordinal != 5) {
                                    // An ordinal above 5 hands off to a helper and returns null
                                    // instead of a spec.
                                    LazyKt__LazyJVMKt$$ExternalSyntheticBUOutline0.m();
                                    return null;
                                }
                                swipeDirection = SwipeDirection.Start;
                            } else {
                                swipeDirection = SwipeDirection.End;
                            }
                        } else {
                            swipeDirection = SwipeDirection.Left;
                        }
                    } else {
                        swipeDirection = SwipeDirection.Right;
                    }
                } else {
                    swipeDirection = SwipeDirection.Up;
                }
            } else {
                swipeDirection = SwipeDirection.Down;
            }
        }
        else {
            swipeDirection = null;
        }
        Iterable iterable = transformationSpecImpl.transformationMatchers;
        // collectionSizeOrDefault presizes the list to the source's size when the source is a
        // Collection, and to 10 otherwise.
        ArrayList arrayList = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        // Any matcher at all ends in a throw here, so a returned spec always carries an empty
        // list.
        if (it.hasNext()) {
            throw AndroidViewsHandler$$ExternalSyntheticOutline0.m(it);
        }
        // Flipping the flag rather than setting it to true means a reversed spec, reversed again,
        // plays forward.
        boolean z = !transformationSpecImpl.isReversed;
        return new TransformationSpecImpl(snapSpec, swipeDirection, arrayList, z);
    }
}
