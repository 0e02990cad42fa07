/*
 * Reads a HistogramConfig written with a leading byte-size header: roi, weights, samplePos and
 * blockingRoi are read in that order, each only while the bytes consumed stay below the declared
 * size. Fields past the end keep their defaults, and bytes beyond the known fields are skipped by
 * repositioning to start plus size in the finally block.
 */
package com.google.hardware.pixel.display;

import android.hardware.graphics.common.Rect;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramConfigCreator implements Parcelable.Creator<HistogramConfig> {
    @Override // android.os.Parcelable.Creator
    public HistogramConfig createFromParcel(Parcel in) {
        HistogramConfig _aidl_out = new HistogramConfig();
        int _aidl_start_pos = in.dataPosition();
        int _aidl_parcelable_size = in.readInt();
        try {
            // The size counts its own 4-byte header, so anything under 4 cannot be valid; a size
            // of exactly 4 makes the next check return with every field at its default.
            if (_aidl_parcelable_size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            // Each of these checks lets a shorter record end early, e.g. a size of 40 where roi
            // ends at offset 40 returns before weights is read.
            if (in.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                return _aidl_out;
            }
            _aidl_out.roi = in.readTypedObject(Rect.CREATOR);
            if (in.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                return _aidl_out;
            }
            _aidl_out.weights = in.readTypedObject(Weight.CREATOR);
            if (in.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                return _aidl_out;
            }
            _aidl_out.samplePos = in.readByte();
            if (in.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                return _aidl_out;
            }
            _aidl_out.blockingRoi = in.readTypedObject(Rect.CREATOR);
            return _aidl_out;
        } finally {
            // Skip to the end of the parcelable, refusing sizes that would overflow the position
            if (_aidl_start_pos > Integer.MAX_VALUE - _aidl_parcelable_size) {
                // For example a start of 100 with a size of Integer.MAX_VALUE would wrap the sum
                // negative, so it is refused.
                throw new BadParcelableException("Overflow in the size of parcelable");
            }
            // Runs after every return and exception, so the parcel is left just past this record
            // even when fewer fields were read.
            in.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
        }
    }

    @Override // android.os.Parcelable.Creator
    public HistogramConfig[] newArray(int _aidl_size) {
        return new HistogramConfig[_aidl_size];
    }
}
