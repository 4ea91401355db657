package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The cookies servers set during downloads, sent back with later requests. Cookies from a URL a
 * blocked rule matches are dropped unless an allowed rule matches too.
 */
public final class CookieJar {
    public static final CookieJar instance = new CookieJar();

    public final List<Cookie> cookies = new ArrayList<Cookie>();
    public CodedEntry[] allowed;
    public CodedEntry[] blocked;

    /**
     * The Cookie header value for the URL; "" when there is none.
     */
    public final synchronized String getCookieHeader(Url url) {
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> i = this.cookies.iterator(); i.hasNext();) {
            Cookie c = i.next();
            if (c.isExpired(now)) {
                i.remove();
            } else if (c.matches(url)) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c.name).append('=').append(c.value);
            }
        }
        return sb.toString();
    }

    public final synchronized void saveFromResponse(Url url, Collection<HttpHeader> setCookies) {
        if (setCookies == null || setCookies.isEmpty() || !accepts(url)) {
            return;
        }
        for (HttpHeader h : setCookies) {
            String text;
            Cookie c;
            if ((text = h.getValueText()) == null || (c = Cookie.parse(text, url)) == null) {
                continue;
            }
            for (Iterator<Cookie> i = this.cookies.iterator(); i.hasNext();) {
                Cookie old = i.next();
                if (old.name.equals(c.name) && old.domain.equals(c.domain) && old.path.equals(c.path)) {
                    i.remove();
                }
            }
            if (!c.isExpired(System.currentTimeMillis())) {
                this.cookies.add(c);
            }
        }
    }

    private boolean accepts(Url url) {
        return matchesAny(this.allowed, url) || !matchesAny(this.blocked, url);
    }

    private static boolean matchesAny(CodedEntry[] rules, Url url) {
        if (rules != null) {
            for (CodedEntry rule : rules) {
                if (rule != null && rule.isValid() && rule.matches(url)) {
                    return true;
                }
            }
        }
        return false;
    }
}
