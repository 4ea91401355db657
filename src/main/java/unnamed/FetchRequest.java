package unnamed;

import java.io.File;

/**
 * Maps a URL to its file in the cache archive under the surf set's filters. The steps run in this
 * order: resolve (session filter), isExcluded (advertising filter), mapToFile, checkCache.
 * <p>
 * Layout: {@code <dir>/<domain>/<hostdir>/<path>/<name>}. domain is the second-level label of the
 * host (the whole host for IP addresses and single labels); hostdir is the rest of the host,
 * e.g. "www.de" for www.mm3tools.de, "com" for example.com and "_" when nothing is left; a scheme
 * other than http prefixes it ("https," / "ftp,"), a port other than the default is appended
 * (",8080"). A URL without file is stored as "index.MM3.html"; the query follows as "%3f" + query,
 * without the parameters the session filter names, so a page is found again in a new session.
 */
public final class FetchRequest {

    /** File name of a directory URL. */
    public static final String INDEX_NAME = "index.MM3.html";
    /** Suffix of the file a transfer is written to before it replaces the cache file. */
    public static final String TEMP_SUFFIX = ".MM3tmp";
    /** Host of the program's own site, whose pages form the internal area of an archive. */
    static final String INTERNAL_HOST = "www.mm3tools.de";

    public int method;
    public Url url;
    private String boundary;
    private File[] dirs;
    private AdvertisingRule[] advertisingRules;
    private ProxyRule[] sessionRules;
    private int ruleMode;
    private CodedEntry[][] ruleGroups;

    /** Parts of the url, as the filters read them. */
    public String protocol;
    public String host;
    public int port;
    public String path;
    public String fileName;
    public String query;
    public String extension;
    public String type;

    /** The advertising rule that excluded the URL. */
    public AdvertisingRule advertisingRule;
    /** Relative path of the cache file: directory + name. */
    public String directory;
    public String name;
    public String filePath;
    /** Key of the cache file, the same for every URL stored in that file. */
    public String key;
    public File cacheFile;
    public boolean cached;
    public boolean isDirectory;
    /** Type of a cached file, as its name tells it. */
    public String contentType;

    public FetchRequest(int method, Url url, String boundary, File[] dirs, AdvertisingRule[] advertisingRules,
            ProxyRule[] sessionRules, int ruleMode, CodedEntry[][] ruleGroups) {
        this.method = method;
        this.boundary = boundary;
        this.dirs = dirs;
        this.advertisingRules = advertisingRules;
        this.sessionRules = sessionRules;
        this.ruleMode = ruleMode;
        this.ruleGroups = ruleGroups;
        setUrl(url);
    }

    public FetchRequest(int method, Url url, File[] dirs, AdvertisingRule[] advertisingRules, ProxyRule[] sessionRules,
            int ruleMode, CodedEntry[][] ruleGroups) {
        this(method, url, null, dirs, advertisingRules, sessionRules, ruleMode, ruleGroups);
    }

    public FetchRequest(Url url, File[] dirs, AdvertisingRule[] advertisingRules, ProxyRule[] sessionRules, int ruleMode,
            CodedEntry[][] ruleGroups) {
        this(url.hasContent() ? 2 : 1, url, null, dirs, advertisingRules, sessionRules, ruleMode, ruleGroups);
    }

    /**
     * Only the key is wanted: no archive directories, no filters but the session filter.
     */
    public FetchRequest(Url url, String boundary, ProxyRule[] sessionRules) {
        this(url.hasContent() ? 2 : 1, url, boundary, null, null, sessionRules, 1, null);
    }

    private void setUrl(Url url) {
        this.url = url;
        this.protocol = url.protocol;
        this.host = url.host;
        this.port = url.port;
        this.fileName = url.getFile();
        this.path = url.getPath() + (this.fileName != null ? this.fileName : "");
        this.query = url.getQuery();
        this.extension = url.extension;
        this.type = this.fileName == null ? "html" : this.extension;
    }

    /**
     * Call again after the url was changed in place; name, when given, replaces the file name.
     */
    public final void setLocalName(String name) {
        setUrl(this.url);
        this.name = name;
        this.cached = false;
    }

    /**
     * Session filter: drops the query parameters whose names fit the condition of a session rule
     * that matches the URL from the query the cache file is named by.
     */
    public final void resolve() {
        String q = this.url.getQuery();
        if (q == null || this.sessionRules == null || this.sessionRules.length == 0) {
            this.query = q;
            return;
        }
        StringBuilder kept = new StringBuilder(q.length());
        for (String param : q.split("&")) {
            int eq = param.indexOf('=');
            String n = (eq < 0 ? param : param.substring(0, eq)).toLowerCase();
            boolean match = false;
            for (ProxyRule rule : this.sessionRules) {
                if (rule != null && rule.code != 4 && rule.isValid() && rule.matches(this.url) && wildcardMatch(rule.getCondition(), n)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                kept.append(kept.length() > 0 ? "&" : "").append(param);
            }
        }
        this.query = kept.length() > 0 ? kept.toString() : null;
    }

    /**
     * Advertising filter: true when a rule matches the URL; the rule is kept in advertisingRule.
     */
    public final boolean isExcluded() {
        this.advertisingRule = findRule(this.advertisingRules);
        return this.advertisingRule != null;
    }

    /**
     * True when one of the rules (AdvertisingRule[]) matches the URL.
     */
    public final boolean matches(Object rules) {
        return rules instanceof AdvertisingRule[] && findRule((AdvertisingRule[]) rules) != null;
    }

    private AdvertisingRule findRule(AdvertisingRule[] rules) {
        if (rules != null) {
            for (AdvertisingRule rule : rules) {
                if (rule != null && rule.isValid() && rule.matches(this.url)) {
                    return rule;
                }
            }
        }
        return null;
    }

    /**
     * Computes directory, name, key and the cache file in the first archive directory.
     */
    public final void mapToFile() {
        StringBuilder dir = new StringBuilder(100);
        Url u = this.url;
        dir.append(encode(u.domain == null || u.domain.isEmpty() ? "_" : u.domain.toLowerCase(), false)).append('/');
        StringBuilder hostDir = new StringBuilder(30);
        if (!u.isProtocol(0)) {
            hostDir.append(u.protocol).append(',');
        }
        String rest = (u.subdomain != null ? u.subdomain + (u.tld != null ? "." : "") : "") + (u.tld != null ? u.tld : "");
        hostDir.append(rest.isEmpty() ? "_" : rest);
        if (u.port != u.defaultPort && u.port > 0) {
            hostDir.append(',').append(u.port);
        }
        dir.append(encode(hostDir.toString(), false));
        String p = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
        for (String segment : p.split("/")) {
            if (!segment.isEmpty()) {
                dir.append('/').append(encode(segment, false));
            }
        }
        dir.append('/');
        this.directory = dir.toString();
        if (this.name == null) {
            StringBuilder n = new StringBuilder(100).append(this.fileName != null ? encode(this.fileName, false) : INDEX_NAME);
            String q = this.query;
            byte[] content = u.getContent();
            if (content != null) {
                String body = new String(content, java.nio.charset.StandardCharsets.ISO_8859_1);
                if (this.boundary != null) {
                    body = body.replace(this.boundary, "");
                }
                q = q == null ? body : q + '&' + body;
            }
            if (q != null) {
                n.append("%3f").append(encode(q, true));
            }
            String text = n.toString();
            if (text.length() > 200) {
                text = text.substring(0, 180) + '~' + Integer.toHexString(text.hashCode());
            }
            this.name = text;
        }
        this.filePath = this.directory + this.name;
        this.key = this.filePath;
        this.cacheFile = this.dirs != null && this.dirs.length > 0 ? new File(this.dirs[0], this.filePath) : null;
    }

    /**
     * Looks for the cache file in each archive directory in turn; cached tells whether one was
     * found, and cacheFile (and contentType) then name it. A directory in its place sets
     * isDirectory.
     */
    public final void checkCache() {
        this.cached = false;
        this.isDirectory = false;
        if (this.dirs == null || this.filePath == null) {
            return;
        }
        for (File dir : this.dirs) {
            File f = new File(dir, this.filePath);
            if (f.isFile()) {
                this.cacheFile = f;
                this.cached = true;
                this.contentType = this.fileName == null ? "text/html" : java.net.URLConnection.guessContentTypeFromName(this.fileName);
                return;
            }
            if (this.fileName != null && f.isDirectory()) {
                this.isDirectory = true;
            }
        }
        this.cacheFile = new File(this.dirs[0], this.filePath);
    }

    /**
     * The file a transfer writes before it replaces the cache file.
     */
    public final File getTempFile() {
        return new File(this.cacheFile.getPath() + TEMP_SUFFIX);
    }

    /**
     * Whether the response goes into the archive: archival filter (rule mode 0 stores nothing,
     * 1 everything, 2 as the rule groups say: black entries first, then white ones if any).
     */
    public final boolean hasCharset() {
        if (this.dirs == null || this.dirs.length == 0 || this.method == 3 || this.method == 4 || this.ruleMode == 0) {
            return false;
        }
        if (this.ruleMode != 2 || this.ruleGroups == null) {
            return true;
        }
        if (matchesAny(this.ruleGroups[0], this.url, 2)) {
            return false;
        }
        CodedEntry[] white = this.ruleGroups.length > 1 ? this.ruleGroups[1] : null;
        if (white == null) {
            return true;
        }
        boolean any = false;
        for (CodedEntry entry : white) {
            if (entry != null && entry.matchesCode(1)) {
                any = true;
                if (entry.isValid() && entry.matches(this.url)) {
                    return true;
                }
            }
        }
        return !any;
    }

    private static boolean matchesAny(CodedEntry[] entries, Url url, int code) {
        if (entries != null) {
            for (CodedEntry entry : entries) {
                if (entry != null && entry.matchesCode(code) && entry.isValid() && entry.matches(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A page of the program's own site.
     */
    public final boolean isInternal() {
        return INTERNAL_HOST.equals(this.url.host);
    }

    /**
     * Pages of the program's own area are served as they are, without marks or toolbar.
     */
    public final boolean skipRewrite() {
        return isInternal() && this.url.getPath().startsWith("/WebAssistant/");
    }

    /**
     * Text that may name further resources with url(...): style sheets.
     */
    public final boolean isSaveable() {
        return "css".equals(this.extension);
    }

    /**
     * Outside the archive: its links are not followed.
     */
    public final boolean isExternal() {
        return !hasCharset();
    }

    public final boolean isSecure() {
        return this.url.isProtocol(1);
    }

    /**
     * Case-insensitive match in which '*' stands for any text.
     */
    private static boolean wildcardMatch(String pattern, String text) {
        if (pattern == null || pattern.isEmpty()) {
            return false;
        }
        String[] parts = pattern.toLowerCase().split("\\*", -1);
        if (parts.length == 1) {
            return text.equals(parts[0]);
        }
        if (!text.startsWith(parts[0])) {
            return false;
        }
        int pos = parts[0].length();
        for (int i = 1; i < parts.length - 1; ++i) {
            if ((pos = text.indexOf(parts[i], pos)) == -1) {
                return false;
            }
            pos += parts[i].length();
        }
        String last = parts[parts.length - 1];
        return text.length() - pos >= last.length() && text.endsWith(last);
    }

    /**
     * Makes text safe as one file name: '%' escapes for '/', '\\', control characters and the
     * characters Windows forbids; in a query also '%' itself is kept. "." and ".." are escaped.
     */
    static String encode(String text, boolean query) {
        if (text == null) {
            return null;
        }
        if (".".equals(text) || "..".equals(text)) {
            return text.replace(".", "%2e");
        }
        StringBuilder sb = null;
        for (int i = 0, n = text.length(); i < n; ++i) {
            char c = text.charAt(i);
            boolean bad = c < 32 || c == 127 || c == '/' || c == '\\' || c == ':' || c == '*' || c == '"' || c == '<' || c == '>' || c == '|'
                    || (!query && c == '?');
            if (bad) {
                if (sb == null) {
                    sb = new StringBuilder(n + 10).append(text, 0, i);
                }
                sb.append('%').append(Character.forDigit((c >> 4) & 15, 16)).append(Character.forDigit(c & 15, 16));
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb != null ? sb.toString() : text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FetchRequest && this.key != null && this.key.equals(((FetchRequest) other).key);
    }

    @Override
    public int hashCode() {
        return this.key != null ? this.key.hashCode() : 0;
    }
}
