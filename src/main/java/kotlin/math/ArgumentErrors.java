/*
 * Throws for a union read with an unknown tag.
 */
package kotlin.math;

public final class ArgumentErrors {
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
