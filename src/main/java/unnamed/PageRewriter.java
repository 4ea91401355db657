package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Marks an HTML page before the proxy sends it: links to pages the archive holds (overlay, the
 * surf set's local-link style), text that is new against the cached copy (diff, the change-text
 * style), search terms, and with the toolbar the page's state as one border of the window (the
 * surf set's four mark styles; marker 0 fetched, 1 replaced, 2 confirmed, 3 from the cache).
 * The marked page replaces the bytes of the body it was loaded from.
 */
public final class PageRewriter extends CacheWriter {
    private final RequestHandler handler;
    /** The absolute URLs the page links to, for prefetching. */
    public List<String> links = new java.util.ArrayList<String>();
    private MessageBody page;
    private String encoding;
    private StringBuilder out;
    private Set<Integer> olderTexts;

    public PageRewriter(RequestHandler handler) {
        super(handler);
        this.handler = handler;
    }

    /**
     * Reads the page; false when it could not be decoded.
     */
    public final boolean load(MessageBody page, Url url, Profile settings) {
        this.page = page;
        this.response = page;
        this.pageUrl = url;
        this.profile = settings;
        this.out = null;
        try {
            this.baseUrl = new java.net.URL(url.getFilePath());
        } catch (Exception e) {
            this.baseUrl = null;
        }
        if (!parseDocument() || this.baseUrl == null) {
            this.links = new java.util.ArrayList<String>();
            return false;
        }
        this.encoding = this.charset != null ? this.charset : "ISO-8859-1";
        this.links = collectLinks();
        return true;
    }

    /**
     * Starts the output from the page as read.
     */
    public final void rewrite() {
        this.out = new StringBuilder(this.page != null && this.page.data != null ? this.page.data.length + 500 : 0);
        for (HtmlNode node : this.nodes) {
            this.out.append(node);
        }
    }

    /**
     * The page has a body to put marks in.
     */
    public final boolean canRewrite() {
        return this.out != null && bodyIndex() >= 0;
    }

    private int bodyIndex() {
        for (int i = 0; i < this.nodes.length; ++i) {
            if (this.nodes[i] instanceof HtmlStartTag && ((HtmlStartTag) this.nodes[i]).tagId == 5) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remembers the texts of the older copy; true when this page has text the older one lacks.
     */
    public final boolean compareWith(MessageBody older) {
        CacheWriter reader = new CacheWriter(null);
        if (!reader.matches(older)) {
            this.olderTexts = null;
            return false;
        }
        this.olderTexts = new HashSet<Integer>();
        for (int i = 0; i < reader.matchCount; ++i) {
            this.olderTexts.add(reader.matchIds[i]);
        }
        for (HtmlNode node : this.nodes) {
            int id;
            if (node.getType() == 3 && (id = lookupKeyword(node.toString())) != 0 && !this.olderTexts.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public final void addOverlay(byte marker) {
        build(true, false, null, marker);
    }

    public final void addDiff(byte marker) {
        build(false, true, null, marker);
    }

    public final void addOverlayWithDiff(byte marker) {
        build(true, true, null, marker);
    }

    public final void markTerms(boolean overlay, String[] terms, byte marker) {
        build(overlay, false, terms, marker);
    }

    private void build(boolean overlay, boolean diff, String[] terms, byte marker) {
        StringBuilder sb = new StringBuilder(this.out.length() + 1000);
        boolean inBody = false;
        String highlight = Config2.instance.highlightStyle;
        for (HtmlNode node : this.nodes) {
            String text = node.toString();
            if (node instanceof HtmlStartTag) {
                HtmlStartTag tag = (HtmlStartTag) node;
                String href;
                if (overlay && tag.tagId == 2 && (href = tag.getAttribute("href")) != null && isArchived(href)) {
                    int end = text.endsWith("/>") ? text.length() - 2 : text.length() - 1;
                    sb.append(text, 0, end).append(" style=\"").append(this.profile.activeStyle).append('"').append(text.substring(end));
                } else {
                    sb.append(text);
                }
                if (tag.tagId == 5 && !inBody) {
                    inBody = true;
                    appendPageMark(sb, marker);
                }
            } else if (node.getType() == 3 && inBody) {
                int id;
                if (diff && this.olderTexts != null && (id = lookupKeyword(text)) != 0 && !this.olderTexts.contains(id)) {
                    sb.append(this.profile.htmlPrefix).append(text).append("</span>");
                } else if (terms != null) {
                    sb.append(markText(text, terms, highlight));
                } else {
                    sb.append(text);
                }
            } else {
                sb.append(text);
            }
        }
        this.out = sb;
        store();
    }

    private void appendPageMark(StringBuilder sb, byte marker) {
        String[] styles = this.profile.hostResolved;
        if (this.handler != null && this.handler.toolbar && styles != null && marker >= 0 && marker < styles.length && styles[marker] != null) {
            sb.append("<div style=\"position:fixed;left:0;top:0;right:0;bottom:0;pointer-events:none;z-index:2147483647;")
                    .append(styles[marker]).append("\"></div>");
        }
    }

    private static String markText(String text, String[] terms, String style) {
        String lower = text.toLowerCase();
        StringBuilder sb = new StringBuilder(text.length() + 100);
        int pos = 0;
        while (pos < text.length()) {
            int best = -1;
            int length = 0;
            for (String term : terms) {
                int at = term == null || term.isEmpty() ? -1 : lower.indexOf(term, pos);
                while (at != -1 && (inEntity(text, at) || inEntity(text, at + term.length() - 1))) {
                    at = lower.indexOf(term, at + 1);
                }
                if (at != -1 && (best == -1 || at < best)) {
                    best = at;
                    length = term.length();
                }
            }
            if (best == -1) {
                break;
            }
            sb.append(text, pos, best).append("<span style=\"").append(style).append("\">")
                    .append(text, best, best + length).append("</span>");
            pos = best + length;
        }
        return sb.append(text.substring(pos)).toString();
    }

    /** True when index i lies after the '&' of a character reference such as "&amp;". */
    private static boolean inEntity(String text, int i) {
        int amp = text.lastIndexOf('&', i - 1);
        int semi = text.indexOf(';', i);
        return amp != -1 && semi != -1 && semi - amp <= 10 && text.substring(amp + 1, semi).matches("#?[0-9A-Za-z]+");
    }

    private boolean isArchived(String href) {
        try {
            java.net.URL target = new java.net.URL(this.baseUrl, href.trim().replace("&amp;", "&"));
            Url u = new Url(new DefaultUriEncoder().encode(target.toString()));
            if (u.protocolType < 0 || u.protocolType > 2) {
                return false;
            }
            FetchRequest f = new FetchRequest(u, this.profile.directories, null, this.profile.proxyRules, 1, null);
            f.resolve();
            f.mapToFile();
            f.checkCache();
            return f.cached;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the output into the page body.
     */
    private void store() {
        try {
            this.page.set(this.out.toString().getBytes(this.encoding));
        } catch (Exception e) {
        }
    }
}
