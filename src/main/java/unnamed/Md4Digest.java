package unnamed;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4 (for the NTLM password hash), computed by Bouncy Castle.
 */
final class Md4Digest {
    private final MD4Digest digest = new MD4Digest();

    final void update(byte[] data) {
        this.digest.update(data, 0, data.length);
    }

    final byte[] digest() {
        byte[] out = new byte[this.digest.getDigestSize()];
        this.digest.doFinal(out, 0);
        return out;
    }
}
