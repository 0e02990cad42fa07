/*
 * Rebuilds either HistogramSubscription or HistogramSubscription$HistogramTrigger from a Parcel,
 * chosen by the byte given at construction. Each read starts from the length prefix written by
 * writeToParcel and reads fields in write order only while they lie inside that length. It then
 * seeks to the end of the block. A shorter block from an older writer leaves the later fields at
 * their defaults, and a longer block has its extra bytes skipped.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramParcelCreator implements Parcelable.Creator {
    // 0 creates HistogramSubscription, anything else HistogramSubscription$HistogramTrigger
    public final byte classId;

    public HistogramParcelCreator(byte id) {
        this.classId = id;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.classId) {
            case 0: {
                HistogramSubscription subscription = new HistogramSubscription();
                int pos = parcel.dataPosition();
                int size = parcel.readInt();
                try {
                    // The length counts its own 4-byte prefix, so a value below 4 cannot describe
                    // a real block.
                    if (size < 4) {
                        throw new BadParcelableException("Parcelable too small");
                    }
                    // Fields are read only while they fit inside the declared size
                    if (parcel.dataPosition() - pos < size) {
                        subscription.subscriptionId = parcel.readInt();
                        // Example: a block of size 8 holds only the prefix and subscriptionId;
                        // after that read the offset is 8, so request and trigger stay null.
                        if (parcel.dataPosition() - pos < size) {
                            subscription.request = (HistogramRequest) parcel.readTypedObject(HistogramRequest.CREATOR);
                            if (parcel.dataPosition() - pos < size) {
                                subscription.trigger = (HistogramSubscription$HistogramTrigger) parcel.readTypedObject(HistogramSubscription$HistogramTrigger.CREATOR);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Even when a field read throws, the position is moved to pos + size before
                    // rethrowing, but only if that sum does not overflow an int.
                    if (pos <= Integer.MAX_VALUE - size) {
                        parcel.setDataPosition(pos + size);
                        throw e;
                    }
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                // Guards the seek below, because pos + size must fit in an int before it becomes
                // the new position.
                if (pos > Integer.MAX_VALUE - size) {
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                // Jumps to the declared end rather than staying after the last field read, so
                // trailing fields from a longer writer are skipped.
                parcel.setDataPosition(pos + size);
                return subscription;
            }
            default: {
                HistogramSubscription$HistogramTrigger trigger = new HistogramSubscription$HistogramTrigger();
                int pos2 = parcel.dataPosition();
                int size2 = parcel.readInt();
                try {
                    if (size2 < 4) {
                        throw new BadParcelableException("Parcelable too small");
                    }
                    // A full trigger block is 20 bytes, the prefix plus two ints and two floats,
                    // so the four checks pass at offsets 4, 8, 12 and 16.
                    if (parcel.dataPosition() - pos2 < size2) {
                        trigger.minNotifyIntervalMs = parcel.readInt();
                        if (parcel.dataPosition() - pos2 < size2) {
                            trigger.staleToleranceMs = parcel.readInt();
                            if (parcel.dataPosition() - pos2 < size2) {
                                trigger.aplIncThreshold = parcel.readFloat();
                                if (parcel.dataPosition() - pos2 < size2) {
                                    trigger.aplDecThreshold = parcel.readFloat();
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (pos2 <= Integer.MAX_VALUE - size2) {
                        parcel.setDataPosition(pos2 + size2);
                        throw e;
                    }
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                if (pos2 > Integer.MAX_VALUE - size2) {
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                parcel.setDataPosition(pos2 + size2);
                return trigger;
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Arrays follow the same id choice as createFromParcel.
        switch (this.classId) {
            case 0:
                return new HistogramSubscription[i];
            default:
                return new HistogramSubscription$HistogramTrigger[i];
        }
    }
}
