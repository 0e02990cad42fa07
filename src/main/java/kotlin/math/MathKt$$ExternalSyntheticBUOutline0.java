/*
 * Throws for a union read with an unknown tag.
 */
package kotlin.math;

public final class MathKt$$ExternalSyntheticBUOutline0 {
    public static void m(String message) {
        throw new IllegalArgumentException(message);
    }
}
