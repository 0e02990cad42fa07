/*
 * Declares the Fragment styleable as null and FragmentContainerView as a two-entry array.
 */
package androidx.fragment;

public abstract class R$styleable {
   public static final int[] Fragment = null;
   public static final int[] FragmentContainerView = new int[]{16842755, 16842961};
}
