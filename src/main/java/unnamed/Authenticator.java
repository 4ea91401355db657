package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Authorization headers that worked, by the directory of the URL they were sent for. A header
 * also covers the subdirectories; other directories of the same server may try it first
 * (getPendingAuth).
 */
public final class Authenticator {
    public static final Authenticator instance = new Authenticator();

    /** Directory URL (scheme, authority and path) to Authorization header. */
    public final Map<String, String> cache = new LinkedHashMap<String, String>();
    private final Set<String> rejected = new HashSet<String>();

    private static String directory(Url url) {
        StringBuilder sb = new StringBuilder(100);
        url.buildPathOnly(sb);
        return sb.toString();
    }

    private static String server(Url url) {
        StringBuilder sb = new StringBuilder(50);
        url.buildAuthority(sb);
        return sb.append('/').toString();
    }

    public final synchronized void put(Url url, String authorization) {
        this.cache.put(directory(url), authorization);
        this.rejected.remove(directory(url));
    }

    /**
     * The header stored for the URL's directory or a directory above it, or null.
     */
    public final synchronized String getAuthHeader(Url url) {
        String dir = directory(url);
        String found = null;
        int length = -1;
        for (Map.Entry<String, String> e : this.cache.entrySet()) {
            if (dir.startsWith(e.getKey()) && e.getKey().length() > length) {
                found = e.getValue();
                length = e.getKey().length();
            }
        }
        return found;
    }

    /**
     * A header stored for any directory of the same server, or null.
     */
    public final synchronized String getPendingAuth(Url url) {
        String header = getAuthHeader(url);
        if (header != null) {
            return header;
        }
        String server = server(url);
        for (Map.Entry<String, String> e : this.cache.entrySet()) {
            if (e.getKey().startsWith(server)) {
                return e.getValue();
            }
        }
        return null;
    }

    public final boolean isAuthorized(Url url) {
        return getAuthHeader(url) != null;
    }

    /**
     * Drops the header stored for exactly this directory.
     */
    public final synchronized void forget(Url url) {
        this.cache.remove(directory(url));
    }

    public final synchronized void reject(Url url) {
        this.rejected.add(directory(url));
    }

    public final synchronized boolean isRejected(Url url) {
        String dir = directory(url);
        for (String r : this.rejected) {
            if (dir.startsWith(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the Basic credentials held here to the list as user entries (type 0), skipping URLs
     * the list already has.
     */
    public final synchronized void addEntries(List<AuthEntry> entries) {
        Set<String> known = new HashSet<String>();
        for (AuthEntry entry : entries) {
            known.add(entry.url);
        }
        for (Map.Entry<String, String> e : this.cache.entrySet()) {
            String header = e.getValue();
            if (known.contains(e.getKey()) || !header.startsWith("Basic ")) {
                continue;
            }
            String text = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int colon = text.indexOf(':');
            entries.add(new AuthEntry(0, e.getKey(), colon < 0 ? text : text.substring(0, colon), colon < 0 ? null : text.substring(colon + 1)));
        }
    }
}
