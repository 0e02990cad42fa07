/*
 * Parcels a string-valued flag: writeToParcel emits TYPE, name, namespace and default, and CREATOR
 * reads the same four values back in order.
 */
package com.android.systemui.flags

import android.os.Parcel
import android.os.Parcelable

/** A parcelable Flag object corresponding to string-type Flags */
data class StringFlag
@JvmOverloads
constructor(
    override val name: String,
    override val namespace: String,
    override val default: String,
    override val teamfood: Boolean = false,
    override val overridden: Boolean = false,
) : ParcelableFlag<String> {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TYPE)
        dest.writeString(name)
        dest.writeString(namespace)
        // default is written with writeString like the names, so all three strings round-trip the
        // same way.
        dest.writeString(default)
    }

    companion object {

        const val TYPE = 0

        @JvmField
        val CREATOR: Parcelable.Creator<StringFlag> =
            object : Parcelable.Creator<StringFlag> {
                override fun createFromParcel(parcel: Parcel): StringFlag {
                    check(parcel.readInt() == TYPE)
                    val name = parcel.readString()!!
                    val namespace = parcel.readString()!!
                    // Here default is a string too, and readString()!! throws NullPointerException
                    // if it was written as null.
                    val default = parcel.readString()!!

                    // teamfood and overridden are not parceled, so the result has both false.
                    return StringFlag(name, namespace, default)
                }

                override fun newArray(size: Int): Array<StringFlag?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
