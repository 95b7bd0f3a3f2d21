/* Comparisons of texts that may be null. */
package unnamed;

public final class StringUtils {
    private StringUtils() { }

    /** Whether both are null or equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
