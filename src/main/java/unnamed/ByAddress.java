/*
 * Locator identified by an address string: equality and hashing depend only on that address, so
 * instances with equal addresses are interchangeable as map or set keys.
 */
package unnamed;

public final class ByAddress implements Locator {

    public final String address;

    public ByAddress(String address) {
        this.address = address;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ByAddress)) {
            return false;
        }
        ByAddress byAddress = (ByAddress) other;
        return StringUtils.areEqual(this.address, byAddress.address);
    }

    @Override
    public final int hashCode() {
        return this.address.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.concat("ByAddress(address=", this.address, ")");
    }
}
