/*
 * Rebuilds a DisplayStats from a parcel by reading the tag int first and then exactly one payload
 * whose type depends on it, in the order DisplayStats.writeToParcel uses. _tag and _value are set
 * together only after the payload read succeeds, so an object returned here always has a value
 * matching its tag.
 */
package com.google.hardware.pixel.display;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisplayStatsCreator implements Parcelable.Creator<DisplayStats> {
    @Override // android.os.Parcelable.Creator
    public DisplayStats createFromParcel(Parcel in) {
        DisplayStats _aidl_out = new DisplayStats();
        // Unlike the size-prefixed HistogramConfig layout, the union starts directly with its tag,
        // so there is no byte count to skip an unknown payload with.
        int _aidl_tag = in.readInt();
        switch (_aidl_tag) {
            case 0:
                Double _aidl_value = Double.valueOf(in.readDouble());
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value;
                break;
            case 1:
                Integer _aidl_value2 = Integer.valueOf(in.readInt());
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value2;
                break;
            case 2:
                Integer _aidl_value3 = Integer.valueOf(in.readInt());
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value3;
                break;
            case 3:
                // Fixed-size arrays are read with the writer's dimension: tag 3 expects three
                // doubles, tags 4 and 7 two ints, tag 5 two doubles.
                double[] _aidl_value4 = in.createFixedArray(double[].class, new int[]{3});
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value4;
                break;
            case 4:
                int[] _aidl_value5 = in.createFixedArray(int[].class, new int[]{2});
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value5;
                break;
            case 5:
                double[] _aidl_value6 = in.createFixedArray(double[].class, new int[]{2});
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value6;
                break;
            case 6:
                Double _aidl_value7 = Double.valueOf(in.readDouble());
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value7;
                break;
            case 7:
                int[] _aidl_value8 = in.createFixedArray(int[].class, new int[]{2});
                _aidl_out._tag = _aidl_tag;
                _aidl_out._value = _aidl_value8;
                break;
            default:
                // An unrecognised tag aborts the read instead of returning a half-built object,
                // because the length of its payload cannot be known.
                throw new IllegalArgumentException("union: unknown tag: " + _aidl_tag);
        }
        return _aidl_out;
    }

    @Override // android.os.Parcelable.Creator
    public DisplayStats[] newArray(int _aidl_size) {
        // Every slot starts as null.
        return new DisplayStats[_aidl_size];
    }
}
