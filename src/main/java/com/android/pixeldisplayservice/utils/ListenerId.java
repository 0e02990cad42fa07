/*
 * Identifies a listener registration by its integer mId; equality and hash use only mId.
 */
package com.android.pixeldisplayservice.utils;

public final class ListenerId {
    public int mId;
    public static int mIdSerial;

    public final boolean equals(Object o) {
        return o instanceof ListenerId && mId == ((ListenerId) o).mId;
    }

    public final int hashCode() {
        return mId;
    }
}
