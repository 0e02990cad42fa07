/*
 * Lists which displays of a foldable device are in use.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

public enum FoldableState {
  OUTER_DISPLAY_ACTIVE,
  INNER_DISPLAY_ACTIVE,
  DUAL_MODE,
}
