/*
 * Tagged union that holds exactly one of three values in _value, with _tag telling which: a float
 * for tag 0, a 16-bit buffer as char[] for tag 1, and a 32-bit buffer as int[] for tag 2. Unlike
 * the event and the header, it is written without a size prefix, as the tag followed by the value.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.frameworks.stats.ParcelableErrorText;
import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.coroutines.StateErrors;

public final class HistogramEvent$HistogramPayload implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HistogramEventCreator((byte) 2);
    public int _tag;
    public Object _value;

    /**
     * Maps a tag to its field name for use in messages. Unknown tags are not mapped to a name.
     */
    public static String _tagString(int tag) {
        if (tag == 0) {
            return "apl";
        }
        if (tag == 1) {
            return "rawBuffer16Bit";
        }
        if (tag == 2) {
            return "rawBuffer32Bit";
        }
        StateErrors.throwIllegalState(ParcelableErrorText.withValue("unknown field: ", tag));
        return null;
    }

    public final void _assertTag(int tag) {
        if (this._tag != tag) {
            ParcelableErrors.throwIllegalState("bad access: ", _tagString(tag), ", ", _tagString(this._tag), " is available.");
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final int getStability() {
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The tag goes first so the reader knows which value type follows. For a tag outside 0 to
        // 2, only the tag is written.
        parcel.writeInt(this._tag);
        if (this._tag == 0) {
            _assertTag(0);
            parcel.writeFloat(((Float) this._value).floatValue());
        } else if (this._tag == 1) {
            _assertTag(1);
            parcel.writeCharArray((char[]) this._value);
        } else {
            if (this._tag != 2) {
                return;
            }
            _assertTag(2);
            parcel.writeIntArray((int[]) this._value);
        }
    }
}
