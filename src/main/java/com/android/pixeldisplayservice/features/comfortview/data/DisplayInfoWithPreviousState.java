/*
 * Value holder pairing a display's unique ID with its current and previous DisplayState, with
 * equality and hashing based on all three fields.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

/** Data class for display information with current and previous state. */
public final class DisplayInfoWithPreviousState {
  public DisplayState displayState;
  public String displayUniqueId;
  public DisplayState previousDisplayState;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DisplayInfoWithPreviousState)) {
      return false;
    }
    DisplayInfoWithPreviousState other = (DisplayInfoWithPreviousState) o;
    // displayUniqueId must be non-null here and in hashCode; the two states are compared with ==,
    // so equality needs identical references.
    return displayUniqueId.equals(other.displayUniqueId)
        && displayState == other.displayState
        && previousDisplayState == other.previousDisplayState;
  }

  @Override
  public final int hashCode() {
    int result = displayUniqueId.hashCode();
    result = result * 31 + displayState.hashCode();
    // A null previous state hashes as 0, while a null displayState would throw.
    return result * 31 + (previousDisplayState == null ? 0 : previousDisplayState.hashCode());
  }

  @Override
  public final String toString() {
    return "DisplayInfoWithPreviousState(displayUniqueId=" + displayUniqueId + ", displayState="
        + displayState + ", previousDisplayState=" + previousDisplayState + ")";
  }
}
