/*
 * The RecyclerView array lists attribute identifiers, and each RecyclerView_ constant is a
 * position in that array rather than an identifier, so the array order and the index values must
 * change together. For example, RecyclerView_android_orientation is 0 and picks the first entry,
 * while RecyclerView_spanCount is 10 and picks the eleventh.
 */
package androidx.recyclerview;

public abstract class R$styleable
{
  /**
   * Lookups use position, so reordering these entries would silently remap every index constant
   * below.
   */
  public static final int[] RecyclerView = { 16842948, 16842987, 16842993, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903069, 2130903074, 2130903076, 2130903077 };
  public static final int RecyclerView_android_clipToPadding = 1;
  public static final int RecyclerView_android_descendantFocusability = 2;
  public static final int RecyclerView_android_orientation = 0;
  public static final int RecyclerView_fastScrollEnabled = 3;
  public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  public static final int RecyclerView_layoutManager = 8;
  public static final int RecyclerView_reverseLayout = 9;
  public static final int RecyclerView_spanCount = 10;
  public static final int RecyclerView_stackFromEnd = 11;
}
