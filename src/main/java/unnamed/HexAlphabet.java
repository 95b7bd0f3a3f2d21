/* The digits that HexUtils writes bytes with. */
package unnamed;

public enum HexAlphabet {
    LOWER_CASE("0123456789abcdef");

    final String digits;

    HexAlphabet(String digits) {
        this.digits = digits;
    }
}
