/*
 * Serializes an int-valued flag into a Parcel and rebuilds it through CREATOR; writes and reads
 * use the same field order.
 */
package com.android.systemui.flags

import android.os.Parcel
import android.os.Parcelable

/** A parcelable Flag object corresponding to int-type Flags */
data class IntFlag
@JvmOverloads
constructor(
    override val name: String,
    override val namespace: String,
    override val default: Int,
    override val teamfood: Boolean = false,
    override val overridden: Boolean = false,
) : ParcelableFlag<Int> {

    // Returns 0 because no file descriptors are written.
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TYPE)
        dest.writeString(name)
        dest.writeString(namespace)
        dest.writeInt(default)
    }

    companion object {

        const val TYPE = 0

        @JvmField
        val CREATOR: Parcelable.Creator<IntFlag> =
            object : Parcelable.Creator<IntFlag> {
                override fun createFromParcel(parcel: Parcel): IntFlag {
                    // A leading int other than TYPE makes check throw IllegalStateException, so a
                    // mismatched parcel is rejected.
                    check(parcel.readInt() == TYPE)
                    val name = parcel.readString()!!
                    val namespace = parcel.readString()!!
                    val default = parcel.readInt()

                    // Only three fields come from the parcel; teamfood and overridden take their
                    // false defaults.
                    return IntFlag(name, namespace, default)
                }

                override fun newArray(size: Int): Array<IntFlag?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
