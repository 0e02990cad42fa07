/*
 * Carries histogram capability flags and sizes as a flat parcelable whose fields cross the parcel
 * in declaration order. writeToParcel puts the payload's total byte size in front of it.
 * readFromParcel uses that size to stop early when the sender wrote fewer fields, which leaves the
 * rest at their current values, and to skip trailing fields it does not read. CREATOR builds a
 * default instance and fills it through readFromParcel.
 */
package com.google.hardware.pixel.display;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class HistogramCapability implements Parcelable{
  public boolean supportMultiChannel = false;
  public int channelCount = 0;
  public int fullResolutionWidth = 0;
  public int fullResolutionHeight = 0;
  /**
   * Has no initializer, so it starts null; writeByteArray and createByteArray carry a null array
   * across as null.
   */
  public byte[] supportSamplePosList;
  public boolean supportBlockingRoi = false;
  public boolean supportQueryOpr = false;
  public boolean supportObserverMode = false;
  @Override
  public final int getStability() { return Parcelable.PARCELABLE_STABILITY_VINTF; }
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int _aidl_start_pos = parcel.dataPosition();
    // Placeholder for the size header, overwritten once the end position is known.
    parcel.writeInt(0);
    parcel.writeBoolean(supportMultiChannel);
    parcel.writeInt(channelCount);
    parcel.writeInt(fullResolutionWidth);
    parcel.writeInt(fullResolutionHeight);
    parcel.writeByteArray(supportSamplePosList);
    parcel.writeBoolean(supportBlockingRoi);
    parcel.writeBoolean(supportQueryOpr);
    parcel.writeBoolean(supportObserverMode);
    // Steps back to the start, writes end minus start (which includes the 4 header bytes), then
    // returns to the end so later writes append; e.g. start 100 and end 140 store 40 at position
    // 100.
    int _aidl_end_pos = parcel.dataPosition();
    parcel.setDataPosition(_aidl_start_pos);
    parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
    parcel.setDataPosition(_aidl_end_pos);
  }
  public final void readFromParcel(Parcel parcel) {
    int _aidl_start_pos = parcel.dataPosition();
    int _aidl_parcelable_size = parcel.readInt();
    try {
      // A size under 4 cannot even cover its own header, so it is rejected, and the finally block
      // still runs.
      if (_aidl_parcelable_size < 4) throw new BadParcelableException("Parcelable too small");;
      // Each check compares the bytes consumed since the start with the declared size, and once
      // that size is reached the remaining fields are not read.
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      supportMultiChannel = parcel.readBoolean();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      channelCount = parcel.readInt();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      fullResolutionWidth = parcel.readInt();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      fullResolutionHeight = parcel.readInt();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      supportSamplePosList = parcel.createByteArray();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      supportBlockingRoi = parcel.readBoolean();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      supportQueryOpr = parcel.readBoolean();
      if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
      supportObserverMode = parcel.readBoolean();
    } finally {
      // Runs even after an early return, and checks that start plus size fits in an int before
      // seeking; e.g. start 100 with size Integer.MAX_VALUE would wrap negative.
      if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
        throw new BadParcelableException("Overflow in the size of parcelable");
      }
      // Always lands at the end of the declared block, so unread trailing fields are skipped and
      // the next value in the parcel is read from the right place.
      parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
  }
  @Override
  public int describeContents() {
    int _mask = 0;
    return _mask;
  }
  public static final Parcelable.Creator<HistogramCapability> CREATOR = new Parcelable.Creator<HistogramCapability>() {
    @Override
    public HistogramCapability createFromParcel(Parcel _aidl_source) {
      HistogramCapability _aidl_out = new HistogramCapability();
      _aidl_out.readFromParcel(_aidl_source);
      return _aidl_out;
    }
    @Override
    public HistogramCapability[] newArray(int _aidl_size) {
      return new HistogramCapability[_aidl_size];
    }
  };
}
