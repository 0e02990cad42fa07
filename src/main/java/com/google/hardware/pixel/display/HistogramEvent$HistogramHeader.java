/*
 * Parcelable header holding a request id and two long times, written as a size-prefixed record
 * that HistogramEventCreator reads with class id 1.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramEvent$HistogramHeader implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HistogramEventCreator((byte) 1);
    public long collectTime;
    public long presentTime;
    public int requestId;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.requestId);
        parcel.writeLong(this.presentTime);
        parcel.writeLong(this.collectTime);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        // Backpatches the size slot with the byte count from the slot to the end: 4 + 4 + 8 + 8 =
        // 24 for the current fields. Readers use this count to skip or default fields.
        parcel.writeInt(endPosition - dataPosition);
        parcel.setDataPosition(endPosition);
    }
}
