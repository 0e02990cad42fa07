/*
 * Holds one histogram request: an id, a capture region, a bin mode and three byte settings. It
 * writes them to a Parcel as a size-prefixed block. The shared creator with classId 0 reads it
 * back, field by field, in the same order written here.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramRequest implements Parcelable {
  public int requestId = 0;
  public HistogramRequest$HistogramCaptureRegion captureRegion;
  public HistogramRequest$HistogramBinMode binMode;
  public byte samplePosition;
  public byte colorSpace;
  public byte payloadType;

  @Override
  public final int getStability() {
    return Parcelable.PARCELABLE_STABILITY_VINTF;
  }

  @Override
  public final int describeContents() {
    int _mask = 0;
    _mask |= this.captureRegion == null ? 0 : this.captureRegion.describeContents();
    _mask |= this.binMode == null ? 0 : this.binMode.describeContents();
    return _mask;
  }

  @Override
  public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    // A zero placeholder reserves the size slot. It is overwritten below, once the end position
    // shows how long the block really is.
    _aidl_parcel.writeInt(0);
    _aidl_parcel.writeInt(requestId);
    _aidl_parcel.writeTypedObject(captureRegion, _aidl_flag);
    _aidl_parcel.writeTypedObject(binMode, _aidl_flag);
    _aidl_parcel.writeByte(samplePosition);
    _aidl_parcel.writeByte(colorSpace);
    _aidl_parcel.writeByte(payloadType);
    int _aidl_end_pos = _aidl_parcel.dataPosition();
    _aidl_parcel.setDataPosition(_aidl_start_pos);
    _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    _aidl_parcel.setDataPosition(_aidl_end_pos);
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 0);

}
