package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding (UTF-8) of the values in the registration data.
 */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    /** Form encoding: a space becomes '+'. */
    public static String encode(final String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Encoding of free text: a space becomes "%20". */
    public static String encodeText(final String text) {
        return UrlEncoder.encode(text).replace("+", "%20");
    }
}
