/* Bounding of values to a range. */
package unnamed;

public final class RangeUtils {
    private RangeUtils() { }

    /** value bounded to min..max. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** value bounded to 0..1. */
    public static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
