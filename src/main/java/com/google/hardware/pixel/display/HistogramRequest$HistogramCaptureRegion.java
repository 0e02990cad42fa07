/*
 * Pairs a roi Rect with a blockingRoi Rect. It writes them as a size-prefixed block that creator
 * index 5 reads back.
 */
package com.google.hardware.pixel.display;

import android.hardware.graphics.common.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramRequest$HistogramCaptureRegion implements Parcelable {
  public Rect roi;
  public Rect blockingRoi;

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
    // roi goes before blockingRoi, the order the reader expects. Either may be null, and
    // writeTypedObject records that, so the reader restores null.
    _aidl_parcel.writeTypedObject(roi, _aidl_flag);
    _aidl_parcel.writeTypedObject(blockingRoi, _aidl_flag);
    int _aidl_end_pos = _aidl_parcel.dataPosition();
    _aidl_parcel.setDataPosition(_aidl_start_pos);
    _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    _aidl_parcel.setDataPosition(_aidl_end_pos);
  }

  public static final Parcelable.Creator CREATOR =
      new HistogramRequestCreator((byte) 5);

}
