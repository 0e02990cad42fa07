/*
 * Holds three integer weights for the weighted-sum bin mode. It writes them after a size header in
 * R, G, B order, the order creator index 4 reads them.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramRequest$HistogramBinMode$WeightedSum implements Parcelable {
  public int weightR = 0;
  public int weightG = 0;
  public int weightB = 0;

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
    _aidl_parcel.writeInt(weightR);
    _aidl_parcel.writeInt(weightG);
    _aidl_parcel.writeInt(weightB);
    int _aidl_end_pos = _aidl_parcel.dataPosition();
    _aidl_parcel.setDataPosition(_aidl_start_pos);
    // A reader given a shorter block keeps the unread weights at 0, since it stops at this size.
    _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    _aidl_parcel.setDataPosition(_aidl_end_pos);
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 4);

}
