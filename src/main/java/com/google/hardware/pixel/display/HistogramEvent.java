/*
 * Parcelable histogram event made of a status byte, a subscription id, an optional header and an
 * array of payloads. writeToParcel frames these fields with a leading total size.
 * HistogramEventCreator, with class id 0, reads them back in the same order.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HistogramEventCreator((byte) 0);
    public HistogramEvent$HistogramHeader header;
    public byte status;
    public HistogramEvent$HistogramPayload[] payloads;
    public int subscriptionId;

    @Override // android.os.Parcelable
    public final int describeContents() {
        // Combines the flags of the header and of every payload with bitwise OR. The static helper
        // below tolerates null elements and nested arrays.
        int mask = describeContents(this.header) | 0;
        if (this.payloads == null) {
            return mask;
        }
        int length = this.payloads.length;
        for (int i = 0; i < length; i++) {
            mask |= describeContents(this.payloads[i]);
        }
        return mask;
    }

    public static int describeContents(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Object[]) {
            int i = 0;
            for (Object obj2 : (Object[]) obj) {
                i |= describeContents(obj2);
            }
            return i;
        }
        if (obj instanceof Parcelable) {
            return ((Parcelable) obj).describeContents();
        }
        return 0;
    }

    @Override // android.os.Parcelable
    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The int 0 written next is a placeholder for the total size, which is patched once the
        // fields are written. The size counts its own four bytes. The field order here must match
        // the read order in HistogramEventCreator.
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeByte(this.status);
        parcel.writeInt(this.subscriptionId);
        parcel.writeTypedObject(this.header, i);
        parcel.writeTypedArray(this.payloads, i);
        int dataPosition2 = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(dataPosition2 - dataPosition);
        parcel.setDataPosition(dataPosition2);
    }
}
