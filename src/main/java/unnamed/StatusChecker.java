package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a server for the status of a URL.
 */
public final class StatusChecker {

    private StatusChecker() {
    }

    /** The HTTP status code of a GET on the URL; a failed connection throws. */
    public static int check(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        try {
            final int code = connection.getResponseCode();
            final InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        }
        finally {
            connection.disconnect();
        }
    }
}
