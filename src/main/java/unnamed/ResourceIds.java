/*
 * Holds a one-element int array, built once when the class loads.
 */
package unnamed;

public abstract class ResourceIds {
    public static final int[] themeAttrs;

    static {
        themeAttrs = new int[] {2130968990};
    }
}
