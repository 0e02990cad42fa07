/*
 * Reads an IrcModeCapability from a Parcel with the same length-prefixed scheme as
 * HistogramParcelCreator. It checks the prefix, reads the flags only while they lie inside the
 * block, and then seeks to the block's end.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class IrcModeCapabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IrcModeCapability ircModeCapability = new IrcModeCapability();
        int pos = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            // A size below 4 cannot cover its own prefix, so the read fails; the catch still moves
            // the position to pos + size before rethrowing.
            if (size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            // Fields are read only while they fit inside the declared size
            if (parcel.dataPosition() - pos < size) {
                ircModeCapability.ircOff = parcel.readBoolean();
                // A block of size 8 from a writer with only ircOff stops here, which leaves
                // peakLuminance false.
                if (parcel.dataPosition() - pos < size) {
                    ircModeCapability.peakLuminance = parcel.readBoolean();
                }
            }
        } catch (Throwable e) {
            if (pos <= Integer.MAX_VALUE - size) {
                parcel.setDataPosition(pos + size);
                throw e;
            }
            ParcelableErrors.throwSizeOverflow();
            return null;
        }
        if (pos > Integer.MAX_VALUE - size) {
            ParcelableErrors.throwSizeOverflow();
            return null;
        }
        parcel.setDataPosition(pos + size);
        return ircModeCapability;
    }

    @Override
    public final Object[] newArray(int i) {
        return new IrcModeCapability[i];
    }
}
