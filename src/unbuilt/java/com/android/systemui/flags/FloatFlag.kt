/*
 * Gives a float-valued flag a Parcel form: TYPE, then name, namespace and default, read back by
 * CREATOR in that exact order.
 */
package com.android.systemui.flags

import android.os.Parcel
import android.os.Parcelable

/** A parcelable Flag object corresponding to float-type Flags */
data class FloatFlag
/**
 * JvmOverloads lets Java callers omit teamfood and overridden, which then default to false.
 */
@JvmOverloads
constructor(
    override val name: String,
    override val namespace: String,
    override val default: Float,
    override val teamfood: Boolean = false,
    override val overridden: Boolean = false,
) : ParcelableFlag<Float> {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TYPE)
        dest.writeString(name)
        dest.writeString(namespace)
        // teamfood and overridden are not written, so createFromParcel rebuilds the flag with both
        // false.
        dest.writeFloat(default)
    }

    companion object {

        const val TYPE = 0

        @JvmField
        val CREATOR: Parcelable.Creator<FloatFlag> =
            object : Parcelable.Creator<FloatFlag> {
                override fun createFromParcel(parcel: Parcel): FloatFlag {
                    check(parcel.readInt() == TYPE)
                    // readString()!! throws NullPointerException if name or namespace was written
                    // as null.
                    val name = parcel.readString()!!
                    val namespace = parcel.readString()!!
                    val default = parcel.readFloat()

                    return FloatFlag(name, namespace, default)
                }

                override fun newArray(size: Int): Array<FloatFlag?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
