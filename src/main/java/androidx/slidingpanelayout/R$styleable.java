/*
 * Lists the attribute ids of the pane layout, plus a one-entry array for its child layout
 * parameters.
 */
package androidx.slidingpanelayout;

public abstract class R$styleable {
   public static final int[] SlidingPaneLayout = new int[]{2130969332, 2130969339, 2130969342, 2130970142, 2130970143};
   public static final int[] SlidingPaneLayout_Layout = new int[]{16843137};
}
