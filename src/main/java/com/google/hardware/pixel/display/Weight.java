/*
 * Parcelable carrying the red, green and blue histogram weights, written as a size-prefixed block
 * that WeightCreator reads back.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class Weight implements Parcelable {
    public static final Parcelable.Creator<Weight> CREATOR = new WeightCreator();
    /**
     * Declared as char, but each weight is widened and written as a 4-byte int.
     */
    public char weightR = 0;
    public char weightG = 0;
    public char weightB = 0;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes a 0 placeholder for the size, then the three weights, then seeks back and patches
        // in end minus start. The size counts its own header, so it is 16 bytes, and the final
        // seek leaves the parcel just after the block.
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.weightR);
        parcel.writeInt(this.weightG);
        parcel.writeInt(this.weightB);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(endPosition - dataPosition);
        parcel.setDataPosition(endPosition);
    }
}
