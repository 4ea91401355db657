package unnamed;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Reads a fetched HTML page: its nodes, its title and the links it makes to pages and resources
 * of the archive, which write collects in pendingTasks for the prefetcher.
 */
public class CacheWriter extends TextSource {
    protected MessageBody response;
    protected Url pageUrl;
    protected URL baseUrl;
    protected Profile profile;
    /** Text ids (lookupKeyword) found by matches. */
    protected int[] matchIds;
    protected int matchCount;
    /** Links of the page not yet in the archive, as FetchRequests. */
    public final Collection<FetchRequest> pendingTasks = new LinkedHashSet<FetchRequest>();
    private int titleIndex = -1;

    /**
     * owner: the request the pages belong to, or null.
     */
    public CacheWriter(ProxyResult owner) {
    }

    /**
     * Splits response into nodes, decoded with its charset (ISO-8859-1 when none is known).
     */
    protected final boolean parseDocument() {
        this.titleIndex = -1;
        if (this.response == null || this.response.data == null) {
            this.nodes = new HtmlNode[0];
            return false;
        }
        this.charset = this.response.charset;
        String text;
        try {
            text = new String(this.response.data, this.charset != null ? this.charset : "ISO-8859-1");
        } catch (Exception e) {
            fallbackCharset(this.charset);
            try {
                text = new String(this.response.data, this.charset != null ? this.charset : "ISO-8859-1");
            } catch (Exception e2) {
                return false;
            }
        }
        parseText(text);
        for (int i = 0; i + 1 < this.nodes.length; ++i) {
            if (this.nodes[i] instanceof HtmlStartTag && ((HtmlStartTag) this.nodes[i]).tagId == 25) {
                skipTo(i + 1);
                break;
            }
        }
        return true;
    }

    /**
     * Parses the page and records its text ids.
     */
    public boolean matches(MessageBody body) {
        this.response = body;
        if (!parseDocument()) {
            this.matchIds = null;
            this.matchCount = 0;
            return false;
        }
        this.matchIds = new int[this.nodes.length];
        this.matchCount = 0;
        for (HtmlNode node : this.nodes) {
            int id;
            if (node.getType() == 3 && (id = lookupKeyword(node.toString())) != 0) {
                this.matchIds[this.matchCount++] = id;
            }
        }
        return true;
    }

    /**
     * An id for a text that is the same for texts differing only in case and white space; 0 for
     * a blank text.
     */
    protected static int lookupKeyword(String text) {
        String normalized = decodeText(text).toLowerCase();
        if (normalized.isEmpty()) {
            return 0;
        }
        int id = normalized.hashCode();
        return id != 0 ? id : 1;
    }

    /**
     * The node at index holds the page title.
     */
    protected final void skipTo(int index) {
        this.titleIndex = index;
    }

    /**
     * The text with runs of white space made one blank and trimmed; entities stay as written.
     */
    protected static String decodeText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean blank = false;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c <= ' ' || c == '\u00a0') {
                blank = sb.length() > 0;
            } else {
                if (blank) {
                    sb.append(' ');
                    blank = false;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The page title.
     */
    protected final String collectText() {
        if (this.titleIndex >= 0 && this.titleIndex < this.nodes.length && this.nodes[this.titleIndex].getType() == 3) {
            return decodeText(this.nodes[this.titleIndex].toString());
        }
        return "";
    }

    @Override
    public String getText() {
        return collectText();
    }

    /**
     * Reads the page of url under the surf set's rules and collects the links to pages and
     * resources that the archive stores and does not hold yet.
     */
    public final void write(MessageBody body, Url url, Profile profile) {
        this.response = body;
        this.pageUrl = url;
        this.profile = profile;
        this.pendingTasks.clear();
        try {
            this.baseUrl = new URL(url.getFilePath());
        } catch (Exception e) {
            this.baseUrl = null;
        }
        if (!parseDocument() || this.baseUrl == null) {
            return;
        }
        for (String link : collectLinks()) {
            Url u = new Url(link);
            if (u.protocolType < 0 || u.protocolType > 2 || profile == null) {
                continue;
            }
            FetchRequest f = new FetchRequest(u, profile.directories, profile.pacScripts, profile.proxyRules,
                    profile.ruleMode == 0 ? 1 : profile.ruleMode, profile.ruleGroups);
            f.resolve();
            if (!f.isExcluded()) {
                f.mapToFile();
                f.checkCache();
                if (!f.cached && f.hasCharset()) {
                    this.pendingTasks.add(f);
                }
            }
        }
    }

    /**
     * The absolute URLs the page links to or loads (a, area, frame, iframe, link, img, script,
     * embed), in page order, honouring a base element.
     */
    protected final java.util.List<String> collectLinks() {
        java.util.List<String> links = new java.util.ArrayList<String>();
        URL base = this.baseUrl;
        for (HtmlNode node : this.nodes) {
            if (!(node instanceof HtmlStartTag)) {
                continue;
            }
            HtmlStartTag tag = (HtmlStartTag) node;
            String ref;
            switch (tag.tagId) {
                case 4:
                    if ((ref = tag.getAttribute("href")) != null) {
                        try {
                            base = new URL(base, ref.trim());
                        } catch (Exception e) {
                        }
                    }
                    continue;
                case 2:
                case 3:
                case 18:
                    ref = tag.getAttribute("href");
                    break;
                case 8:
                case 10:
                case 13:
                case 15:
                case 23:
                    ref = tag.getAttribute("src");
                    break;
                default:
                    continue;
            }
            if (ref == null || (ref = ref.trim().replace("&amp;", "&")).isEmpty() || ref.startsWith("#")) {
                continue;
            }
            try {
                URL target = new URL(base, ref);
                String spec = target.toString();
                int hash = spec.indexOf('#');
                links.add(new DefaultUriEncoder().encode(hash >= 0 ? spec.substring(0, hash) : spec));
            } catch (Exception e) {
            }
        }
        return links;
    }

    public void finish() {
        this.pendingTasks.clear();
    }

    public void close() {
        this.nodes = new HtmlNode[0];
        this.response = null;
        this.titleIndex = -1;
    }
}
