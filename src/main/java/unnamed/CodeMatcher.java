package unnamed;

/**
 * Declares one test of an int code paired with a string value.
 */
public interface CodeMatcher {
    boolean matches(int code, String value);
}
