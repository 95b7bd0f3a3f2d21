/* Maps built from pairs, as the modules hand results to JavaScript. */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class MapUtils {
    private MapUtils() { }

    /** The pairs as a map in their order; a later pair with the same key wins. */
    @SafeVarargs
    public static <K, V> Map<K, V> pairsToMap(Pair<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>(pairs.length * 2);
        for (Pair<? extends K, ? extends V> pair : pairs) map.put(pair.getFirst(), pair.getSecond());
        return map;
    }
}
