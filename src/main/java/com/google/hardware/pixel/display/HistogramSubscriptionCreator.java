/*
 * Reads HistogramSubscription and HistogramSubscription$HistogramTrigger objects from a Parcel and
 * builds typed arrays of them, with one Creator class serving both and classId choosing which.
 * Each object is stored as an int byte size that counts itself, followed by its fields in a fixed
 * order. Reading stops early once the declared size is used up. It always ends by moving the
 * parcel position to the block's start plus its size, so trailing fields the reader does not know
 * are skipped and the next value starts at the right offset.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramSubscriptionCreator implements Parcelable.Creator {
    // 0 creates HistogramSubscription, any other value HistogramTrigger.
    public final byte classId;

    public HistogramSubscriptionCreator(byte classId) {
        this.classId = classId;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        if (this.classId == 0) {
            HistogramSubscription histogramSubscription = new HistogramSubscription();
            // The start position is kept because the size is counted from here; seeking to start +
            // size is how the whole block is passed over.
            int dataPosition = parcel.dataPosition();
            int size = parcel.readInt();
            try {
                // A size under 4 cannot even cover the size int itself, so it is rejected; the
                // catch below still seeks to start + size before rethrowing.
                if (size < 4) {
                    throw new BadParcelableException("Parcelable too small");
                }
                // This check comes before every field: once the bytes read reach the declared
                // size, the writer put no further fields, so the rest keep the values the
                // no-argument constructor gave them.
                if (parcel.dataPosition() - dataPosition >= size) {
                    // Guards start + size against going past Integer.MAX_VALUE, e.g. start 100 and
                    // size 20 seeks to 120; when the sum would overflow, the position is not
                    // moved, ParcelableErrors.throwSizeOverflow() is called and null
                    // follows.
                    if (dataPosition <= Integer.MAX_VALUE - size) {
                        parcel.setDataPosition(dataPosition + size);
                        return histogramSubscription;
                    }
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                histogramSubscription.subscriptionId = parcel.readInt();
                // Example: a size of 8 covers only the size int and subscriptionId, so here 8
                // bytes are consumed, 8 >= 8 holds, and request and trigger are never read.
                if (parcel.dataPosition() - dataPosition >= size) {
                    if (dataPosition <= Integer.MAX_VALUE - size) {
                        parcel.setDataPosition(dataPosition + size);
                        return histogramSubscription;
                    }
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                histogramSubscription.request = (HistogramRequest) parcel.readTypedObject(HistogramRequest.CREATOR);
                if (parcel.dataPosition() - dataPosition >= size) {
                    if (dataPosition <= Integer.MAX_VALUE - size) {
                        parcel.setDataPosition(dataPosition + size);
                        return histogramSubscription;
                    }
                    ParcelableErrors.throwSizeOverflow();
                    return null;
                }
                // This is the last field, so no size check follows; the final seek both ends the
                // read and skips any extra bytes a larger size declares.
                histogramSubscription.trigger = (HistogramSubscription$HistogramTrigger) parcel.readTypedObject(HistogramSubscription$HistogramTrigger.CREATOR);
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    return histogramSubscription;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            } catch (Throwable th) {
                // Any failure while reading, the size check above included, still leaves the
                // parcel at the block's end before the throwable is passed on, so a caller that
                // recovers reads the next value from the right offset.
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    throw th;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
        }
        // Trigger layout after the size int: int minNotifyIntervalMs, int staleToleranceMs, float
        // aplIncThreshold, float aplDecThreshold, 20 bytes in all. Example: a size of 12 reads
        // only the two ints, then the check finds 12 bytes consumed and returns with both
        // thresholds as constructed.
        HistogramSubscription$HistogramTrigger histogramTrigger = new HistogramSubscription$HistogramTrigger();
        int dataPosition = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            if (size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            if (parcel.dataPosition() - dataPosition >= size) {
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    return histogramTrigger;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
            histogramTrigger.minNotifyIntervalMs = parcel.readInt();
            if (parcel.dataPosition() - dataPosition >= size) {
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    return histogramTrigger;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
            histogramTrigger.staleToleranceMs = parcel.readInt();
            if (parcel.dataPosition() - dataPosition >= size) {
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    return histogramTrigger;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
            histogramTrigger.aplIncThreshold = parcel.readFloat();
            if (parcel.dataPosition() - dataPosition >= size) {
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    return histogramTrigger;
                }
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
            histogramTrigger.aplDecThreshold = parcel.readFloat();
            if (dataPosition <= Integer.MAX_VALUE - size) {
                parcel.setDataPosition(dataPosition + size);
                return histogramTrigger;
            }
            ParcelableErrors.throwSizeOverflow();
            return null;
        } catch (Throwable th2) {
            if (dataPosition <= Integer.MAX_VALUE - size) {
                parcel.setDataPosition(dataPosition + size);
                throw th2;
            }
            ParcelableErrors.throwSizeOverflow();
            return null;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // This must pick the same type that createFromParcel builds for the same classId: 0
        // gives HistogramSubscription arrays, and any other value gives trigger arrays.
        switch (this.classId) {
            case 0:
                return new HistogramSubscription[size];
            default:
                return new HistogramSubscription$HistogramTrigger[size];
        }
    }
}
