/*
 * Holds two attribute-id arrays, one for the layout itself and one for each child's layout
 * parameters, each read by position.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable {
   public static final int[] CoordinatorLayout = new int[]{2130969382, 2130969889};
   public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130969397, 2130969398, 2130969399, 2130969448, 2130969458, 2130969459};
}
