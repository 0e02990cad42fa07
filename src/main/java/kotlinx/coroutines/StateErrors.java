/*
 * Throws for a union field name asked for an unknown tag.
 */
package kotlinx.coroutines;

public final class StateErrors {
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
