/*
 * Throws for a union field name asked for an unknown tag.
 */
package kotlinx.coroutines;

public final class TimeoutKt$$ExternalSyntheticBUOutline0 {
    public static void m(String message) {
        throw new IllegalStateException(message);
    }
}
