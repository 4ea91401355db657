package unnamed;

import java.util.Base64;

/**
 * Base64 (RFC 4648, with padding) of byte arrays.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static byte[] encode(final byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(final byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
