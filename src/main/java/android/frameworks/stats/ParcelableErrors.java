/*
 * Shared throw helpers of the parcelable readers: a size-prefixed block whose end overflows an int,
 * and a union read under a tag other than the one it holds.
 */
package android.frameworks.stats;

import android.os.BadParcelableException;

public final class ParcelableErrors {
    public static void throwSizeOverflow() {
        throw new BadParcelableException("Overflow in the size of parcelable");
    }

    public static void throwIllegalState(String a, String b, String c, String d, String e) {
        throw new IllegalStateException(a + b + c + d + e);
    }
}
