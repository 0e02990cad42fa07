/*
 * One Parcelable.Creator shared by three types and selected by classId: 0 builds a HistogramEvent,
 * 1 a HistogramHeader, and any other value a HistogramPayload. The event and header are read as
 * size-prefixed records. Each field is read only while the cursor is still inside the declared
 * size, and afterwards the cursor jumps to the record's end. A shorter record therefore leaves
 * later fields at their defaults, and a longer one has its unknown trailing bytes skipped.
 * Payloads carry no size, only a tag followed by one value.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.frameworks.stats.ParcelableErrorText;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.math.ArgumentErrors;

public final class HistogramEventCreator implements Parcelable.Creator {
    /**
     * Fixed per CREATOR instance; both newArray and createFromParcel switch on it.
     */
    public final byte classId;

    public HistogramEventCreator(byte b) {
        this.classId = b;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        if (this.classId != 0) {
            if (this.classId != 1) {
                HistogramEvent$HistogramPayload payload = new HistogramEvent$HistogramPayload();
                // The tag picks the value's type: 0 a float, 1 a char array, 2 an int array. This
                // matches the order used by writeToParcel in HistogramPayload.
                int tag = parcel.readInt();
                if (tag == 0) {
                    Float value = parcel.readFloat();
                    payload._tag = tag;
                    payload._value = value;
                    return payload;
                }
                if (tag == 1) {
                    char[] value = parcel.createCharArray();
                    payload._tag = tag;
                    payload._value = value;
                    return payload;
                }
                // Tags other than 0, 1 and 2 never produce a payload object.
                if (tag != 2) {
                    ArgumentErrors.throwIllegalArgument(ParcelableErrorText.withValue("union: unknown tag: ", tag));
                    return null;
                }
                int[] value = parcel.createIntArray();
                payload._tag = tag;
                payload._value = value;
                return payload;
            }
            HistogramEvent$HistogramHeader header = new HistogramEvent$HistogramHeader();
            // These defaults stand for fields that the record is too short to hold.
            header.requestId = 0;
            header.presentTime = 0L;
            header.collectTime = 0L;
            int dataPosition = parcel.dataPosition();
            int size = parcel.readInt();
            try {
                // A declared size below four cannot even cover the size int itself.
                if (size < 4) {
                    throw new BadParcelableException("Parcelable too small");
                }
                // Example: a header written by HistogramHeader.writeToParcel has size 24, that is
                // 4 for the size, 4 for requestId and 8 for each long. All three reads happen, and
                // the cursor ends exactly at start plus 24.
                if (parcel.dataPosition() - dataPosition < size) {
                    header.requestId = parcel.readInt();
                    if (parcel.dataPosition() - dataPosition < size) {
                        header.presentTime = parcel.readLong();
                        if (parcel.dataPosition() - dataPosition < size) {
                            header.collectTime = parcel.readLong();
                        }
                    }
                }
            } catch (Throwable e) {
                // The cursor is moved past the record before the failure is rethrown. If start
                // plus size would overflow, the exception is dropped and control falls through to
                // the overflow check below.
                if (dataPosition <= Integer.MAX_VALUE - size) {
                    parcel.setDataPosition(dataPosition + size);
                    throw e;
                }
            }
            // Skip to the declared end of the parcelable unless its size overflows.
            if (dataPosition > Integer.MAX_VALUE - size) {
                ParcelableErrors.throwSizeOverflow();
                return null;
            }
            parcel.setDataPosition(dataPosition + size);
            return header;
        }
        HistogramEvent histogramEvent = new HistogramEvent();
        // The status stays at its default of 0, and the header and payloads stay null, when the
        // record ends before them.
        histogramEvent.subscriptionId = 0;
        int dataPosition = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            if (size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            if (parcel.dataPosition() - dataPosition < size) {
                histogramEvent.status = parcel.readByte();
                if (parcel.dataPosition() - dataPosition < size) {
                    histogramEvent.subscriptionId = parcel.readInt();
                    if (parcel.dataPosition() - dataPosition < size) {
                        // readTypedObject and createTypedArray read the layout that
                        // writeTypedObject and writeTypedArray produce on the write side, so a
                        // null header or a null array comes back as null.
                        histogramEvent.header = (HistogramEvent$HistogramHeader) parcel.readTypedObject(HistogramEvent$HistogramHeader.CREATOR);
                        if (parcel.dataPosition() - dataPosition < size) {
                            histogramEvent.payloads = (HistogramEvent$HistogramPayload[]) parcel.createTypedArray(HistogramEvent$HistogramPayload.CREATOR);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (dataPosition <= Integer.MAX_VALUE - size) {
                parcel.setDataPosition(dataPosition + size);
                throw e;
            }
        }
        // The same overflow guard as for the header: the jump target is formed only when start
        // plus size fits in an int.
        if (dataPosition > Integer.MAX_VALUE - size) {
            ParcelableErrors.throwSizeOverflow();
            return null;
        }
        parcel.setDataPosition(dataPosition + size);
        return histogramEvent;
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Any classId other than 0 or 1 falls through to the payload array.
        switch (this.classId) {
            case 0:
                return new HistogramEvent[i];
            case 1:
                return new HistogramEvent$HistogramHeader[i];
            default:
                return new HistogramEvent$HistogramPayload[i];
        }
    }
}
