/*
 * Lists the attribute ids of the CardView styleable; callers read each attribute by its position
 * in this array.
 */
package androidx.cardview;

public abstract class R$styleable {
   public static final int[] CardView = {16843071, 16843072, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761, 2130968950, 2130968951, 2130968953, 2130968954, 2130968956};
}
