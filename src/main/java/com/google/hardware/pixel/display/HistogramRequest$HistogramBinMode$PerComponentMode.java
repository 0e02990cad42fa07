/*
 * Marks the per-component bin mode, a value with no fields. It serializes as a bare size header
 * and is rebuilt by creator index 3.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramRequest$HistogramBinMode$PerComponentMode implements Parcelable {
  @Override
  public final int getStability() {
    return Parcelable.PARCELABLE_STABILITY_VINTF;
  }

  @Override
  public final int describeContents() {
    int _mask = 0;
    return _mask;
  }

  @Override
  public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
    int _aidl_start_pos = _aidl_parcel.dataPosition();
    _aidl_parcel.writeInt(0);
    int _aidl_end_pos = _aidl_parcel.dataPosition();
    _aidl_parcel.setDataPosition(_aidl_start_pos);
    // With nothing written after the header, the size is 4, the smallest value the reader accepts.
    _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    _aidl_parcel.setDataPosition(_aidl_end_pos);
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 3);

}
