/*
 * Parcelable holding a minimum notify interval, a stale tolerance and two APL thresholds, written
 * as one size-prefixed block that HistogramParcelCreator with id 1 reads back.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramSubscription$HistogramTrigger implements Parcelable {
    public int minNotifyIntervalMs = 0;
    public int staleToleranceMs = 0;
    public float aplIncThreshold = 0.0f;
    public float aplDecThreshold = 0.0f;

    public static final Parcelable.Creator CREATOR = new HistogramParcelCreator((byte) 1);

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
        // Reserves the length slot; it is overwritten below with endPos - pos, which is 20 for the
        // four 4-byte fields plus this prefix.
        parcel.writeInt(0);
        parcel.writeInt(this.minNotifyIntervalMs);
        parcel.writeInt(this.staleToleranceMs);
        parcel.writeFloat(this.aplIncThreshold);
        parcel.writeFloat(this.aplDecThreshold);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(endPos - pos);
        parcel.setDataPosition(endPos);
    }
}
