/*
 * Joins a message with an int, as the parcelable readers build their error texts.
 */
package android.frameworks.stats;

public final class ParcelableErrorText {
    public static String withValue(String text, int value) {
        return text + value;
    }
}
