/*
 * Extends the base request handler with a one-time date check after the base step prepares a
 * fresh, non-cached response. The response's Last-Modified date and the network time are each
 * compared with a cutoff one day past the build time. When both lie past it, the client is
 * redirected to a localized page chosen by a feature flag, and the check is switched off for the
 * rest of the process. Any parse or lookup failure leaves the base result unchanged.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class CacheAwareHandler extends RequestHandler {

    /**
     * Shared by every handler instance; once a redirect clears it, no later request runs the
     * check.
     */
    private static boolean checkExpiry = true;
    private static SimpleDateFormat httpDateFormat;

    CacheAwareHandler(Socket socket) throws IOException {
        super(socket);
    }

    @Override
    protected final boolean prepareResponse() throws IOException {
        boolean fresh;
        expiryCheck : {
            String lastModified;
            fresh = super.prepareResponse();
            // Runs the check only when the base step succeeded, the response was not served from
            // cache, the check is still on and a Last-Modified header exists; the header is
            // captured inside the condition itself.
            if (!(!fresh || this.fetch.cached || !checkExpiry || (lastModified = this.response.getHeader("Last-Modified")) == null)) {
                try {
                    // redirects once both the response date and the current time lie more than a day past the build time
                    long expiry = FeatureFlags.buildTime + 86400000L;
                    long lastModifiedTime = httpDateFormat.parse(lastModified).getTime();
                    // Leaving the labeled block skips the redirect and returns the base result.
                    if (lastModifiedTime <= expiry || NetworkTime.fetchNetworkTime() <= expiry) break expiryCheck;
                    checkExpiry = false;
                    String[] query = FeatureFlags.isEnabled(2) ? LocalizedLabels.evaluationLicense : LocalizedLabels.evaluation;
                    this.sendRedirect((Object)Config2.instance.resolveUrl(query, null));
                    return false;
                } catch (Exception expiry) {
                    // empty catch block
                }
            }
        }
        return fresh;
    }

    static {
        // RFC 1123 style layout used for HTTP dates; lenient parsing lets out-of-range fields roll
        // over instead of failing.
        httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        httpDateFormat.setLenient(true);
    }
}
