/*
 * A Parcelable boolean flag holding name, namespace, default value, teamfood and overridden state,
 * with getters that subclasses may override. writeToParcel writes a leading int 0, then name,
 * namespace, defaultValue, teamfood and overridden in that order, so any reader must take them in
 * the same order.
 */
package com.android.systemui.flags;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BooleanFlag implements ParcelableFlag {
    public static final Parcelable.Creator CREATOR = new BooleanFlag$Companion$CREATOR$1();
    public boolean defaultValue;
    public String name;
    public String namespace;
    public boolean overridden;
    public boolean teamfood;

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean getTeamfood() {
        return teamfood;
    }

    public boolean getOverridden() {
        return overridden;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.getClass();
        parcel.writeInt(0);
        parcel.writeString(getName());
        parcel.writeString(getNamespace());
        // defaultValue is written from the field, while the other values go through getters, so
        // subclass overrides change what is parceled.
        parcel.writeBoolean(defaultValue);
        parcel.writeBoolean(getTeamfood());
        parcel.writeBoolean(getOverridden());
    }
}
