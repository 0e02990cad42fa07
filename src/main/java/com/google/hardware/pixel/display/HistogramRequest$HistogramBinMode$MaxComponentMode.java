/*
 * Marks the max-component bin mode, which carries no data. It writes only a size header, and
 * creator index 2 reads it back.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramRequest$HistogramBinMode$MaxComponentMode implements Parcelable {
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
    // Nothing lies between start and end, so the stored size is 4.
    _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    _aidl_parcel.setDataPosition(_aidl_end_pos);
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 2);

}
