/*
 * Holds exactly one of three bin modes as a tagged union: _tag 0 per-component, 1 max-component, 2
 * weighted sum, with _value the matching object. Writing emits the tag, then the value; the
 * creator at index 1 reads the same pair. Casts depend on _tag matching _value's type, so set both
 * together, as the two-argument constructor does.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.frameworks.stats.ParcelableErrorText;
import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.coroutines.StateErrors;

public final class HistogramRequest$HistogramBinMode implements Parcelable {
  public int _tag;
  public Object _value;

  public HistogramRequest$HistogramBinMode(int _tag, Object _value) {
      this._tag = _tag;
      this._value = _value;
  }

  /**
   * This form leaves _tag 0 and _value null until the creator fills both.
   */
  public HistogramRequest$HistogramBinMode() {}

  @Override
  public final int getStability() {
    return Parcelable.PARCELABLE_STABILITY_VINTF;
  }

  @Override
  public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
    _aidl_parcel.writeInt(_tag);
    // A _tag outside 0 to 2 matches no case, so only the tag int is written.
    switch (_tag) {
    case 0:
      _assertTag(0);
      _aidl_parcel.writeTypedObject(((HistogramRequest$HistogramBinMode$PerComponentMode) _value), _aidl_flag);
      break;
    case 1:
      _assertTag(1);
      _aidl_parcel.writeTypedObject(((HistogramRequest$HistogramBinMode$MaxComponentMode) _value), _aidl_flag);
      break;
    case 2:
      _assertTag(2);
      _aidl_parcel.writeTypedObject(((HistogramRequest$HistogramBinMode$WeightedSum) _value), _aidl_flag);
      break;
    }
  }

  @Override
  public final int describeContents() {
    int _mask = 0;
    switch (_tag) {
    case 0: {
      _assertTag(0);
      HistogramRequest$HistogramBinMode$PerComponentMode _v = ((HistogramRequest$HistogramBinMode$PerComponentMode) _value);
      break;
    }
    case 1: {
      _assertTag(1);
      HistogramRequest$HistogramBinMode$MaxComponentMode _v = ((HistogramRequest$HistogramBinMode$MaxComponentMode) _value);
      break;
    }
    case 2: {
      _assertTag(2);
      HistogramRequest$HistogramBinMode$WeightedSum _v = ((HistogramRequest$HistogramBinMode$WeightedSum) _value);
      break;
    }
    }
    return _mask;
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 1);

  /**
   * Compares the requested tag with the stored one; the message names both through _tagString.
   */
  public final void _assertTag(int _tag) {
    if (this._tag != _tag) {
      ParcelableErrors.throwIllegalState("bad access: ", _tagString(_tag), ", ",
          _tagString(this._tag), " is available.");
    }
  }

  /**
   * Maps a tag to its field name for messages; unknown tags return null.
   */
  public static String _tagString(int _tag) {
    switch (_tag) {
    case 0: return "perComponent";
    case 1: return "maxComponent";
    case 2: return "weightedSum";
    }
    StateErrors.throwIllegalState(ParcelableErrorText.withValue("unknown field: ", _tag));
    return null;
  }
}
