/*
 * Lets a long-valued flag cross process boundaries as a Parcelable, writing TYPE, name, namespace
 * and default and reading them in that order.
 */
package com.android.systemui.flags

import android.os.Parcel
import android.os.Parcelable

/** A parcelable Flag object corresponding to long-type Flags */
data class LongFlag
@JvmOverloads
constructor(
    override val name: String,
    override val namespace: String,
    override val default: Long,
    override val teamfood: Boolean = false,
    override val overridden: Boolean = false,
) : ParcelableFlag<Long> {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // TYPE goes first so createFromParcel can check it before reading any field.
        dest.writeInt(TYPE)
        dest.writeString(name)
        dest.writeString(namespace)
        dest.writeLong(default)
    }

    companion object {

        const val TYPE = 0

        @JvmField
        val CREATOR: Parcelable.Creator<LongFlag> =
            object : Parcelable.Creator<LongFlag> {
                override fun createFromParcel(parcel: Parcel): LongFlag {
                    check(parcel.readInt() == TYPE)
                    val name = parcel.readString()!!
                    val namespace = parcel.readString()!!
                    // readLong must follow the two readString calls to match the write order;
                    // reading out of order would misalign every value.
                    val default = parcel.readLong()

                    return LongFlag(name, namespace, default)
                }

                // Returns an array of the given size filled with null.
                override fun newArray(size: Int): Array<LongFlag?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
