package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Escapes spaces, control and non-ASCII characters (as UTF-8) and the characters a URL may not
 * hold; existing escapes stay as they are.
 */
public final class DefaultUriEncoder implements UriEncoder {

    @Override
    public final String encode(String uri) {
        StringBuilder sb = null;
        for (int i = 0, n = uri.length(); i < n; ++i) {
            char c = uri.charAt(i);
            if (c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) != -1) {
                if (sb == null) {
                    sb = new StringBuilder(n + 20).append(uri, 0, i);
                }
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < n) {
                    ++end;
                }
                for (byte b : uri.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4 & 15, 16)))
                            .append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
                }
                i = end - 1;
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb != null ? sb.toString() : uri;
    }
}
