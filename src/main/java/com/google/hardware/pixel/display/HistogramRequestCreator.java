/*
 * Rebuilds each histogram parcelable from a Parcel, picking the type by classId: 0 the request, 1
 * the bin-mode union, 2 to 4 the three bin modes, anything else the capture region. Each CREATOR
 * field builds one instance with its own fixed index. Structured types read a leading size, then
 * fields in written order, stopping early when the block ends, then jump to the block end. The
 * union instead reads a tag and one typed value.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.frameworks.stats.ParcelableErrorText;
import android.hardware.graphics.common.Rect;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.math.ArgumentErrors;

// Shared creator; classId selects which parcelable type it builds.
public final class HistogramRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel _aidl_parcel) {
    // Each case must mirror the matching writeToParcel field order; one mismatch shifts every
    // later read.
    switch(this.classId) {
    case 0: {
    HistogramRequest _aidl_out = new HistogramRequest();
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    // The size includes its own 4-byte int, so any value below 4 cannot describe a real block.
    int _aidl_parcelable_size = _aidl_parcel.readInt();
    try {
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");
      // Each check returns early when the sender wrote fewer fields, leaving the rest at their
      // defaults (0, null). For example, a size of 8 reads requestId only, because the offset is 8
      // after it.
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.requestId = _aidl_parcel.readInt();
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.captureRegion = (HistogramRequest$HistogramCaptureRegion) _aidl_parcel.readTypedObject(HistogramRequest$HistogramCaptureRegion.CREATOR);
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.binMode = (HistogramRequest$HistogramBinMode) _aidl_parcel.readTypedObject(HistogramRequest$HistogramBinMode.CREATOR);
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.samplePosition = _aidl_parcel.readByte();
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.colorSpace = _aidl_parcel.readByte();
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.payloadType = _aidl_parcel.readByte();
      return _aidl_out;
    } finally {
      // The declared size would overflow the parcel position.
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        ParcelableErrors.throwSizeOverflow();
        return null;
      }
      // Jumping to start plus size, not staying where reading stopped, skips any fields the sender
      // wrote beyond those read here. It also runs after an early return.
      _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
    }
    case 1: {
    HistogramRequest$HistogramBinMode _aidl_out = new HistogramRequest$HistogramBinMode();
    // The union has no size header: a tag int selects which single typed value follows.
    int _aidl_tag = _aidl_parcel.readInt();
    switch (_aidl_tag) {
    case 0: {
      HistogramRequest$HistogramBinMode$PerComponentMode _aidl_value;
      _aidl_value = (HistogramRequest$HistogramBinMode$PerComponentMode) _aidl_parcel.readTypedObject(HistogramRequest$HistogramBinMode$PerComponentMode.CREATOR);
      // Tag and value are set together, so later _assertTag checks agree with the stored value's
      // type.
      _aidl_out._tag = _aidl_tag;
      _aidl_out._value = _aidl_value;
      return _aidl_out;
    }
    case 1: {
      HistogramRequest$HistogramBinMode$MaxComponentMode _aidl_value;
      _aidl_value = (HistogramRequest$HistogramBinMode$MaxComponentMode) _aidl_parcel.readTypedObject(HistogramRequest$HistogramBinMode$MaxComponentMode.CREATOR);
      _aidl_out._tag = _aidl_tag;
      _aidl_out._value = _aidl_value;
      return _aidl_out;
    }
    case 2: {
      HistogramRequest$HistogramBinMode$WeightedSum _aidl_value;
      _aidl_value = (HistogramRequest$HistogramBinMode$WeightedSum) _aidl_parcel.readTypedObject(HistogramRequest$HistogramBinMode$WeightedSum.CREATOR);
      _aidl_out._tag = _aidl_tag;
      _aidl_out._value = _aidl_value;
      return _aidl_out;
    }
    // Tags outside 0 to 2 reach this branch, and the method returns null.
    default:
      ArgumentErrors.throwIllegalArgument(ParcelableErrorText.withValue("union: unknown tag: ", _aidl_tag));
      return null;
    }
    }
    case 2: {
    HistogramRequest$HistogramBinMode$MaxComponentMode _aidl_out = new HistogramRequest$HistogramBinMode$MaxComponentMode();
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    // MaxComponentMode has no fields, so only the size is checked and the cursor moved past the
    // block.
    int _aidl_parcelable_size = _aidl_parcel.readInt();
    try {
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");
      return _aidl_out;
    } finally {
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        ParcelableErrors.throwSizeOverflow();
        return null;
      }
      _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
    }
    case 3: {
    HistogramRequest$HistogramBinMode$PerComponentMode _aidl_out = new HistogramRequest$HistogramBinMode$PerComponentMode();
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    int _aidl_parcelable_size = _aidl_parcel.readInt();
    try {
      // As in case 2, there are no fields; only the size header is validated and skipped.
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");
      return _aidl_out;
    } finally {
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        ParcelableErrors.throwSizeOverflow();
        return null;
      }
      _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
    }
    case 4: {
    HistogramRequest$HistogramBinMode$WeightedSum _aidl_out = new HistogramRequest$HistogramBinMode$WeightedSum();
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    int _aidl_parcelable_size = _aidl_parcel.readInt();
    try {
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");
      // A block of size 12 stops after weightR and weightG (offset 12 meets size 12), leaving
      // weightB at 0.
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.weightR = _aidl_parcel.readInt();
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.weightG = _aidl_parcel.readInt();
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.weightB = _aidl_parcel.readInt();
      return _aidl_out;
    } finally {
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        ParcelableErrors.throwSizeOverflow();
        return null;
      }
      _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
    }
    // Index 5, and any index not listed above, lands here.
    default: {
    HistogramRequest$HistogramCaptureRegion _aidl_out = new HistogramRequest$HistogramCaptureRegion();
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    int _aidl_parcelable_size = _aidl_parcel.readInt();
    try {
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      // readTypedObject reads a presence marker before the Rect, so roi or blockingRoi may come
      // back null.
      _aidl_out.roi = _aidl_parcel.readTypedObject(Rect.CREATOR);
      if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
      _aidl_out.blockingRoi = _aidl_parcel.readTypedObject(Rect.CREATOR);
      return _aidl_out;
    } finally {
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        ParcelableErrors.throwSizeOverflow();
        return null;
      }
      _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
    }
    }
  }

  @Override
  public final Object[] newArray(int _aidl_size) {
    // Uses the same index mapping as createFromParcel, so arrays match the type that case creates.
    switch(this.classId) {
    case 0:
    return new HistogramRequest[_aidl_size];
    case 1:
    return new HistogramRequest$HistogramBinMode[_aidl_size];
    case 2:
    return new HistogramRequest$HistogramBinMode$MaxComponentMode[_aidl_size];
    case 3:
    return new HistogramRequest$HistogramBinMode$PerComponentMode[_aidl_size];
    case 4:
    return new HistogramRequest$HistogramBinMode$WeightedSum[_aidl_size];
    default:
    return new HistogramRequest$HistogramCaptureRegion[_aidl_size];
    }
  }

  /**
   * The index is fixed per CREATOR field: 0 request, 1 union, 2 to 4 bin modes, 5 capture region.
   */
  public HistogramRequestCreator(byte _aidl_index) {
      classId = _aidl_index;
  }

  public final byte classId;
}
