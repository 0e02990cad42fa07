/*
 * Throws IllegalStateException naming the child view and its LayoutParams when a child of
 * SlidingPaneLayout carries LayoutParams of an unexpected type.
 */
package androidx.slidingpanelayout.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class SlidingPaneLayoutKt {
    public static final void layoutParamsError(View child, ViewGroup.LayoutParams lp) {
        throw new IllegalStateException(("SlidingPaneLayout child " + child + " had unexpected LayoutParams " + lp).toString());
    }
}
