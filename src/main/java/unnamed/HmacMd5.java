package unnamed;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 (RFC 2104) with the given key, as NTLMv2 uses it.
 */
final class HmacMd5 {
    private final Mac mac;

    HmacMd5(byte[] key) {
        try {
            this.mac = Mac.getInstance("HmacMD5");
            this.mac.init(new SecretKeySpec(key, "HmacMD5"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final void update(byte[] data) {
        this.mac.update(data);
    }

    final void update(byte[] data, int offset, int length) {
        this.mac.update(data, offset, length);
    }

    final byte[] digest() {
        return this.mac.doFinal();
    }

    /**
     * Writes the first length bytes of the result into out at offset.
     */
    final void digest(byte[] out, int offset, int length) {
        System.arraycopy(this.mac.doFinal(), 0, out, offset, length);
    }
}
