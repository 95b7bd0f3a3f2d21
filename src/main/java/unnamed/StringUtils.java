/* Comparisons of texts that may be null, and a collection of any iterable. */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class StringUtils {
    private StringUtils() { }

    /** Whether both are null or equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The items of an iterable as a collection: the same object when it is one. */
    public static <T> Collection<T> toCollection(Iterable<T> items) {
        if (items instanceof Collection) {
            return (Collection<T>) items;
        }
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
