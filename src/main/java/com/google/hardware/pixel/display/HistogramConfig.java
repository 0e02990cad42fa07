/*
 * Parcelable carrying a histogram setup (region of interest, weights, sample position byte and a
 * blocking region), written as a size-prefixed block.
 */
package com.google.hardware.pixel.display;

import android.hardware.graphics.common.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramConfig implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HistogramConfigCreator();
    public Rect blockingRoi;
    public Rect roi;
    public byte samplePos;
    public Weight weights;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Reserves an int for the block size, writes the fields in the order the creator reads
        // them, then backfills the size. For example, starting at 100 and ending at 140 stores 40,
        // which counts the size int itself, and the position returns to 140.
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeTypedObject(this.roi, i);
        parcel.writeTypedObject(this.weights, i);
        parcel.writeByte(this.samplePos);
        parcel.writeTypedObject(this.blockingRoi, i);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(endPosition - dataPosition);
        parcel.setDataPosition(endPosition);
    }
}
