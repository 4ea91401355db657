package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Reservations of cache files while they are fetched, so one file is fetched by one request at a
 * time, and the count of bytes received.
 */
public final class TransferTracker {
    public final Set<String> inFlight = new HashSet<String>();
    public long byteCount;

    /**
     * True when the key was free and is now reserved.
     */
    public final synchronized boolean reserve(String key) {
        return this.inFlight.add(key);
    }

    /**
     * Frees the request's key; a response adds its length to the byte count.
     */
    public final synchronized void release(FetchRequest request, HttpResponse response) {
        if (request != null && request.key != null) {
            this.inFlight.remove(request.key);
        }
        int length;
        if (response != null && (length = response.getContentLength()) > 0) {
            this.byteCount += length;
        }
    }
}
