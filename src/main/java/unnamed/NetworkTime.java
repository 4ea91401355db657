package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The current time as a server on the network tells it: the Date header of the registration
 * server (ProxySettings.statusUrl).
 */
final class NetworkTime {

    private NetworkTime() {
    }

    static long fetchNetworkTime() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Config2.instance.statusUrl).openConnection();
        try {
            c.setRequestMethod("HEAD");
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.getResponseCode();
            long date = c.getDate();
            if (date == 0) {
                throw new IOException("no date");
            }
            return date;
        } finally {
            c.disconnect();
        }
    }
}
