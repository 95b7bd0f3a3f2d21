/*
 * A non-instantiable holder for one constant array of twelve attribute resource ids.
 */
package unnamed;

public abstract class StyleAttributes {
    // Styleable attribute resource ids.
    public static final int[] ATTRIBUTES = {16842948, 16842987, 16842993, 2130968787, 2130968788, 2130968789, 2130968790,
            2130968791, 2130968838, 2130968912, 2130968960, 2130968977};
}
