/*
 * Carries three boolean device-state flags through a Parcel in a size-prefixed layout.
 * writeToParcel reserves an int, writes the flags, then backfills the byte count. CREATOR reads
 * that count and stops reading fields once it is used up, and it always leaves the parcel
 * positioned just past the payload.
 */
package com.google.hardware.pixel.display;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceOperatingConditions implements Parcelable {
    public boolean cameraOn = false;
    public boolean thermalWarningOn = false;
    public boolean adaptiveBrightnessOn = false;

   @Override
    public final int getStability() {
        // VINTF stability lets this type be passed across the system/vendor interface boundary.
        return android.os.Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override
    public final int describeContents() {
        int _mask = 0;
        return _mask;
    }

    @Override
    public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
        final int _aidl_start_pos = _aidl_parcel.dataPosition();
        // Placeholder for the total size, overwritten below once the end position is known.
        _aidl_parcel.writeInt(0);
        _aidl_parcel.writeBoolean(cameraOn);
        _aidl_parcel.writeBoolean(thermalWarningOn);
        _aidl_parcel.writeBoolean(adaptiveBrightnessOn);
        final int _aidl_end_pos = _aidl_parcel.dataPosition();
        _aidl_parcel.setDataPosition(_aidl_start_pos);
        // The size counts its own 4-byte prefix, so with each boolean stored as a 4-byte int the
        // value is 4 + 3*4 = 16.
        _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
        _aidl_parcel.setDataPosition(_aidl_end_pos);
    }

    public static final android.os.Parcelable.Creator<DeviceOperatingConditions> CREATOR = new android.os.Parcelable.Creator<DeviceOperatingConditions>() {
        @Override
        public final DeviceOperatingConditions createFromParcel(Parcel _aidl_parcel) {
            DeviceOperatingConditions _aidl_out = new DeviceOperatingConditions();
            final int _aidl_start_pos = _aidl_parcel.dataPosition();
            // Size-prefixed: fields beyond the written size keep their defaults.
            int _aidl_parcelable_size = _aidl_parcel.readInt();
            try {
                // A valid size is at least 4, because the prefix counts itself.
                if (_aidl_parcelable_size < 4) throw new android.os.BadParcelableException("Parcelable too small");;
                // With a size of 8, only cameraOn is read: after it the offset equals 8 and the
                // method returns.
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
                _aidl_out.cameraOn = _aidl_parcel.readBoolean();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
                _aidl_out.thermalWarningOn = _aidl_parcel.readBoolean();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return _aidl_out;
                _aidl_out.adaptiveBrightnessOn = _aidl_parcel.readBoolean();
                return _aidl_out;
            } finally {
                // Runs even after an early return. It rejects a size whose end offset would
                // overflow int, then seeks to start + size so the reader skips any trailing fields
                // it does not know.
                if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
                    throw new BadParcelableException("Overflow in the size of parcelable");
                } else {
                    _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
                }
            }
        }

        @Override
        public final DeviceOperatingConditions[] newArray(int _aidl_size) {
            return new DeviceOperatingConditions[_aidl_size];
        }
    };
}
