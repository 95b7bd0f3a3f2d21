/*
 * Holds one shared mode constant named "invisible_fake", created with the flag set to false.
 */
package unnamed;

public final class InvisibleFakeMode extends ModeBase {

    public static final InvisibleFakeMode INVISIBLE_FAKE;

    static {
        INVISIBLE_FAKE = new InvisibleFakeMode("invisible_fake", false);
    }

    public InvisibleFakeMode(String name, boolean flag) {
        super(name, flag);
    }
}
