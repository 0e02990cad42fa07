/*
 * Declares three constant int dimension identifiers for RecyclerView fast-scroll thickness, margin
 * and minimum range.
 */
package androidx.recyclerview;

public abstract class R$dimen
{
  public static final int fastscroll_default_thickness = 2131099689;
  public static final int fastscroll_margin = 2131099690;
  public static final int fastscroll_minimum_range = 2131099691;
}
