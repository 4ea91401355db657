package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Turns registration key bytes into key text and back (Base64: four characters hold three bytes).
 */
public final class KeyDecoder {

    private KeyDecoder() {
    }

    /** The key text of the key bytes. */
    public static String decode(final byte[] bytes) {
        return new String(Base64Codec.encode(bytes), StandardCharsets.US_ASCII);
    }

    /** The key text with everything but Base64 characters removed. */
    public static String decode(final String key) {
        final StringBuilder sb = new StringBuilder(key.length());
        for (int i = 0; i < key.length(); i++) {
            final char ch = key.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '+' || ch == '/' || ch == '=') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** The bytes of key text. */
    public static byte[] toBytes(final String key) {
        return Base64Codec.decode(key.getBytes(StandardCharsets.US_ASCII));
    }
}
