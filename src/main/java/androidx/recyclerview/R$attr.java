/*
 * Declares one constant int attribute identifier, recyclerViewStyle, for the recyclerview package.
 */
package androidx.recyclerview;

public abstract class R$attr
{
  public static final int recyclerViewStyle = 2130903072;
}
