/*
 * Enumerates three places a token can sit: beginning, middle, after a dot.
 */
package unnamed;

public enum TokenPosition {
    BEGINNING,
    MIDDLE,
    AFTER_DOT
}
