/* Bytes as hexadecimal text. */
package unnamed;

public final class HexUtils {
    /** Bit of defaultsMask that gives separator its default, no separator. */
    private static final int DEFAULT_SEPARATOR = 1 << 1;
    /** Bit of defaultsMask that gives alphabet its default, lower case. */
    private static final int DEFAULT_ALPHABET = 1 << 2;

    private HexUtils() { }

    /**
     * Two digits a byte, high half first, with separator between bytes; each bit of defaultsMask
     * that is set replaces the argument it stands for with its default.
     */
    public static String toHex(byte[] bytes, String separator, HexAlphabet alphabet, int defaultsMask) {
        if ((defaultsMask & DEFAULT_SEPARATOR) != 0) separator = "";
        if ((defaultsMask & DEFAULT_ALPHABET) != 0) alphabet = HexAlphabet.LOWER_CASE;
        StringBuilder text = new StringBuilder(bytes.length * (2 + separator.length()));
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) text.append(separator);
            text.append(alphabet.digits.charAt((bytes[i] >> 4) & 0xF)).append(alphabet.digits.charAt(bytes[i] & 0xF));
        }
        return text.toString();
    }
}
