/*
 * Parcelable carrying two flags, ircOff and peakLuminance, written as one size-prefixed block that
 * IrcModeCapabilityCreator reads back in the same order.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class IrcModeCapability implements Parcelable {
    public boolean ircOff = false;
    public boolean peakLuminance = false;

    public static final Parcelable.Creator CREATOR = new IrcModeCapabilityCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int pos = parcel.dataPosition();
        // Length slot patched below; because each boolean is written as a 4-byte int, the final
        // value is 12.
        parcel.writeInt(0);
        parcel.writeBoolean(ircOff);
        parcel.writeBoolean(peakLuminance);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(endPos - pos);
        parcel.setDataPosition(endPos);
    }
}
