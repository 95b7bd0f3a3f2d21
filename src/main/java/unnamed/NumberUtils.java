/* Number conversions as the image jobs use them. */
package unnamed;

public final class NumberUtils {
    private NumberUtils() { }

    /** The nearest int, halves rounded up; NaN gives 0. */
    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }
}
