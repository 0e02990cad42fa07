/*
 * Joins a message with an int, as the parcelable readers build their error texts.
 */
package android.frameworks.stats;

public final class AnnotationValue$1$$ExternalSyntheticOutline0 {
    public static String m(String text, int value) {
        return text + value;
    }
}
