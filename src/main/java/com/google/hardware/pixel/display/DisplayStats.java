/*
 * Holds one display statistic as a tagged union: _tag picks one of eight cases and _value holds
 * the matching boxed number or fixed-length array. writeToParcel sends the tag followed by only
 * that case's payload, and DisplayStatsCreator reads the same tag-then-payload layout back, so the two
 * switch statements must stay in step case for case. _tagString turns tags into names for the
 * messages raised by _assertTag.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisplayStats implements Parcelable {
    /**
     * Reads instances back from a parcel; DisplayStatsCreator holds the per-tag payload shapes.
     */
    public static final Parcelable.Creator<DisplayStats> CREATOR = new DisplayStatsCreator();
    /**
     * Selects which of the eight cases is live; _value must hold the matching Java type before
     * writeToParcel, or the cast there throws ClassCastException (for example tag 3 needs a
     * double[] of length 3, tag 1 an Integer).
     */
    public int _tag;
    public Object _value;

    /**
     * Maps a tag to its case name for exception text; a tag outside 0 to 7 throws
     * IllegalStateException instead of returning a name.
     */
    public static String _tagString(int _tag) {
        switch (_tag) {
            case 0:
                return "brightnessNits";
            case 1:
                return "brightnessDbv";
            case 2:
                return "operationRate";
            case 3:
                return "opr";
            case 4:
                return "resolution";
            case 5:
                return "dpi";
            case 6:
                return "refreshRate";
            case 7:
                return "maxResolution";
            default:
                throw new IllegalStateException("unknown field: " + _tag);
        }
    }

    /**
     * Throws when the union holds a different case, naming both, e.g. asking for tag 0 while tag 6
     * is set gives "bad access: brightnessNits, refreshRate is available."
     */
    public final void _assertTag(int tag) {
        if (this._tag != tag) {
            throw new IllegalStateException("bad access: " + _tagString(tag) + ", " + _tagString(this._tag) + " is available.");
        }
    }

    public double getBrightnessNits() {
        _assertTag(0);
        return (Double) _value;
    }

    public int getBrightnessDbv() {
        _assertTag(1);
        return (Integer) _value;
    }

    public int getOperationRate() {
        _assertTag(2);
        return (Integer) _value;
    }

    public double[] getOpr() {
        _assertTag(3);
        return (double[]) _value;
    }

    @Override // android.os.Parcelable
    public int getStability() {
        // Returns Parcelable.PARCELABLE_STABILITY_VINTF rather than the local default of 0.
        return Parcelable.PARCELABLE_STABILITY_VINTF;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
        // The tag goes first so the reader can choose how to decode what follows; no size header
        // is written, so the reader must consume exactly the payload bytes written here.
        _aidl_parcel.writeInt(this._tag);
        switch (this._tag) {
            case 0:
                _assertTag(0);
                _aidl_parcel.writeDouble(((Double) this._value).doubleValue());
                return;
            case 1:
                _assertTag(1);
                _aidl_parcel.writeInt(((Integer) this._value).intValue());
                return;
            case 2:
                _assertTag(2);
                _aidl_parcel.writeInt(((Integer) this._value).intValue());
                return;
            case 3:
                _assertTag(3);
                // Fixed arrays are written with a declared length (3 here, 2 for tags 4, 5 and 7),
                // and createFixedArray in DisplayStatsCreator must use the same dimension.
                _aidl_parcel.writeFixedArray((double[]) this._value, _aidl_flag, 3);
                return;
            case 4:
                _assertTag(4);
                _aidl_parcel.writeFixedArray((int[]) this._value, _aidl_flag, 2);
                return;
            case 5:
                _assertTag(5);
                _aidl_parcel.writeFixedArray((double[]) this._value, _aidl_flag, 2);
                return;
            case 6:
                _assertTag(6);
                _aidl_parcel.writeDouble(((Double) this._value).doubleValue());
                return;
            case 7:
                _assertTag(7);
                _aidl_parcel.writeFixedArray((int[]) this._value, _aidl_flag, 2);
                return;
            default:
                return;
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
