package unnamed;

/**
 * An address range of the access control (ProxySettings.allowedRanges): a client may use the
 * proxy when each octet of its IPv4 address lies between the octets of low and high. The options
 * page edits low as the address and high as the second row ("port" fields).
 */
public final class AddressEntry {

    public int low0, low1, low2, low3;
    public int high0, high1, high2, high3;

    public int[] getAddressOctets() {
        return new int[] {this.low0, this.low1, this.low2, this.low3};
    }

    public void setAddressOctets(final int[] octets) {
        this.low0 = octets[0];
        this.low1 = octets[1];
        this.low2 = octets[2];
        this.low3 = octets[3];
    }

    public int[] getPortOctets() {
        return new int[] {this.high0, this.high1, this.high2, this.high3};
    }

    public void setPortOctets(final int[] octets) {
        this.high0 = octets[0];
        this.high1 = octets[1];
        this.high2 = octets[2];
        this.high3 = octets[3];
    }
}
