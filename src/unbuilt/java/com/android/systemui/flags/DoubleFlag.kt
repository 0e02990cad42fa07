/*
 * Makes a double-valued flag Parcelable. writeToParcel writes TYPE, name, namespace and default in
 * that order, and CREATOR reads them back in the same order, so the two must change together.
 * teamfood and overridden are not written, so a flag read from a parcel always has both false.
 */
package com.android.systemui.flags

import android.os.Parcel
import android.os.Parcelable

/** A parcelable Flag object corresponding to double-type Flags */
data class DoubleFlag
@JvmOverloads
constructor(
    override val name: String,
    override val namespace: String,
    override val default: Double,
    override val teamfood: Boolean = false,
    override val overridden: Boolean = false,
) : ParcelableFlag<Double> {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TYPE)
        dest.writeString(name)
        dest.writeString(namespace)
        dest.writeDouble(default)
    }

    companion object {

        const val TYPE = 0

        @JvmField
        val CREATOR: Parcelable.Creator<DoubleFlag> =
            object : Parcelable.Creator<DoubleFlag> {
                override fun createFromParcel(parcel: Parcel): DoubleFlag {
                    // check throws IllegalStateException when the leading int is not TYPE, before
                    // any field is read.
                    check(parcel.readInt() == TYPE)
                    val name = parcel.readString()!!
                    val namespace = parcel.readString()!!
                    val default = parcel.readDouble()

                    return DoubleFlag(name, namespace, default)
                }

                override fun newArray(size: Int): Array<DoubleFlag?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
