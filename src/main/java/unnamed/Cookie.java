package unnamed;

/**
 * A cookie a server set: name, value, the domain and path it is sent to, expiry time (0 = end of
 * session) and whether it goes over HTTPS only.
 */
public final class Cookie implements Comparable<Cookie> {
    public String name;
    public String value;
    public String domain;
    public String path;
    public long expires;
    public boolean secure;

    /**
     * Parses a Set-Cookie value for the URL that set it; null when it has no name.
     */
    static Cookie parse(String text, Url url) {
        String[] parts = text.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return null;
        }
        Cookie c = new Cookie();
        c.name = parts[0].substring(0, eq).trim();
        c.value = parts[0].substring(eq + 1).trim();
        c.domain = url.host;
        c.path = url.getPath();
        for (int i = 1; i < parts.length; ++i) {
            String part = parts[i].trim();
            int p = part.indexOf('=');
            String key = (p < 0 ? part : part.substring(0, p)).trim().toLowerCase();
            String val = p < 0 ? "" : part.substring(p + 1).trim();
            if ("domain".equals(key) && !val.isEmpty()) {
                String d = (val.startsWith(".") ? val.substring(1) : val).toLowerCase();
                if (url.host.equals(d) || url.host.endsWith("." + d)) {
                    c.domain = d;
                }
            } else if ("path".equals(key) && val.startsWith("/")) {
                c.path = val;
            } else if ("max-age".equals(key)) {
                try {
                    c.expires = System.currentTimeMillis() + Long.parseLong(val) * 1000L;
                } catch (NumberFormatException e) {
                }
            } else if ("expires".equals(key) && c.expires == 0) {
                try {
                    c.expires = java.time.ZonedDateTime.parse(val, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                } catch (Exception e) {
                }
            } else if ("secure".equals(key)) {
                c.secure = true;
            }
        }
        return c;
    }

    /**
     * True when the cookie goes with a request for the URL.
     */
    final boolean matches(Url url) {
        String host = url.host;
        return (host.equals(this.domain) || host.endsWith("." + this.domain))
                && url.getPath().startsWith(this.path) && (!this.secure || url.isProtocol(1));
    }

    final boolean isExpired(long now) {
        return this.expires != 0 && this.expires < now;
    }

    public final void appendTo(StringBuilder sb) {
        sb.append(this.domain).append(this.path).append('\t').append(this.name).append('=').append(this.value).append('\n');
    }

    @Override
    public final int compareTo(Cookie other) {
        int c = this.domain.compareTo(other.domain);
        if (c == 0 && (c = this.path.compareTo(other.path)) == 0) {
            c = this.name.compareTo(other.name);
        }
        return c;
    }
}
