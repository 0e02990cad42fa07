/*
 * Parcelable record pairing a subscription id with a request and a trigger, written as one
 * size-prefixed block that HistogramParcelCreator with id 0 reads back field by field in the same
 * order.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramSubscription implements Parcelable {
    public int subscriptionId = 0;
    public HistogramRequest request;
    public HistogramSubscription$HistogramTrigger trigger;

    public static final Parcelable.Creator CREATOR = new HistogramParcelCreator((byte) 0);

    @Override
    public final int describeContents() {
        // Reports the request's content flags because the trigger always reports 0; a null request
        // gives 0.
        return request == null ? 0 : request.describeContents();
    }

    @Override
    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int pos = parcel.dataPosition();
        // Placeholder for the block length, overwritten below with endPos - pos so a reader can
        // seek past the whole block.
        parcel.writeInt(0);
        parcel.writeInt(subscriptionId);
        parcel.writeTypedObject(request, flags);
        parcel.writeTypedObject(trigger, flags);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(endPos - pos);
        parcel.setDataPosition(endPos);
    }
}
