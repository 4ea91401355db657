package unnamed;

/**
 * A filter rule of the mirror and update tools: a URL part "[scheme://]host[:port]/dir/[file][?query]"
 * and then, after a space, an extension and a content type, for example "www.domain.top/path/ htm* text/html".
 * '*' stands for any text; a directory that ends in a '*' directory takes in its sub-directories.
 * The type says what the rule does: 0 disable, 1 white (fetch), 2 black (skip).
 */
public final class UrlRule {
    /** 0 disable, 1 white, 2 black. */
    int type;
    /** The URL part of the rule, the first word. */
    private String filter;
    /** The rest: extension and content-type conditions. */
    private String suffix;
    private String scheme;
    private RulePattern host;
    private int port;
    /** The directory without its trailing '*' directory; null for any directory. */
    String path;
    /** Bit 4: the directory takes in its sub-directories. */
    int flags;
    /** 1 when the host begins with "*.", any sub-domain. */
    int domainMode;
    private RulePattern directory;
    private RulePattern file;
    private DomainPattern extension;
    private PathPattern contentType;
    /** The extension condition, or else the content-type condition. */
    RulePattern hostPart;
    RulePattern[] queryParts;

    public UrlRule(final int type, final String text) {
        this.type = type;
        final String trimmed = text == null ? "" : text.trim();
        final int space = trimmed.indexOf(' ');
        this.parse(space == -1 ? trimmed : trimmed.substring(0, space), space == -1 ? "" : trimmed.substring(space + 1).trim());
    }

    private void parse(final String filter, final String suffix) {
        this.filter = filter;
        this.suffix = suffix;
        String rest = filter;
        int index = rest.indexOf("://");
        this.scheme = index == -1 ? null : rest.substring(0, index);
        rest = index == -1 ? rest : rest.substring(index + 3);
        String query = null;
        if ((index = rest.indexOf('?')) != -1) {
            query = rest.substring(index + 1);
            rest = rest.substring(0, index);
        }
        String dir = "/*/";
        String fileName = "";
        if ((index = rest.indexOf('/')) != -1) {
            final int last = rest.lastIndexOf('/');
            dir = rest.substring(index, last + 1);
            fileName = rest.substring(last + 1);
            rest = rest.substring(0, index);
        }
        this.port = -1;
        if ((index = rest.lastIndexOf(':')) != -1) {
            try {
                this.port = Integer.parseInt(rest.substring(index + 1));
                rest = rest.substring(0, index);
            }
            catch (NumberFormatException x) {}
        }
        this.host = new RulePattern(rest.isEmpty() ? "*" : rest);
        this.domainMode = rest.startsWith("*.") ? 1 : 0;
        this.flags = dir.endsWith("*/") ? 4 : 0;
        this.path = (this.flags & 4) == 0 ? dir : dir.substring(0, dir.length() - 2);
        if ("/".equals(this.path) && (this.flags & 4) != 0) {
            this.path = null;
        }
        this.directory = this.path == null ? null : new RulePattern((this.flags & 4) == 0 ? this.path : this.path + '*');
        this.file = fileName.isEmpty() ? null : new RulePattern(fileName);
        this.extension = null;
        this.contentType = null;
        for (final String word : suffix.split("\\s+")) {
            if (word.indexOf('/') != -1) {
                this.contentType = new PathPattern(word);
            }
            else if (!word.isEmpty()) {
                this.extension = new DomainPattern(word);
            }
        }
        if (this.extension == null && (index = fileName.lastIndexOf('.')) != -1) {
            this.extension = new DomainPattern(fileName.substring(index + 1));
        }
        this.hostPart = this.extension != null ? this.extension : this.contentType;
        this.queryParts = null;
        if (query != null) {
            final String[] parts = query.split("&");
            this.queryParts = new RulePattern[parts.length];
            for (int i = 0; i < parts.length; ++i) {
                this.queryParts[i] = new RulePattern(parts[i]);
            }
        }
    }

    final boolean appliesTo(final int type) {
        return this.type == type;
    }

    final boolean hasType(final int type) {
        return this.type == type;
    }

    final boolean hasMode(final int type) {
        return this.type == type;
    }

    /**
     * True when this rule takes in every URL the other rule of the same type does.
     */
    final boolean covers(final UrlRule other) {
        return this.type == other.type && new RulePattern(this.getExpression()).matches(other.getExpression());
    }

    public final String getExpression() {
        return this.suffix.isEmpty() ? this.filter : this.filter + ' ' + this.suffix;
    }

    public final String getText() {
        return this.getExpression();
    }

    /** The URL part of the rule. */
    final String getFilter() {
        return this.filter;
    }

    final void setFilter(final String filter) {
        this.parse(filter.trim(), this.suffix);
    }

    /** The conditions after the URL part. */
    final String getPath() {
        return this.suffix;
    }

    final void setPath(final String suffix) {
        this.parse(this.filter, suffix == null ? "" : suffix.trim());
    }

    final void appendTo(final StringBuilder sb) {
        sb.append(this.getExpression());
    }

    final void appendProtocol(final StringBuilder sb) {
        if (this.scheme != null) {
            sb.append(this.scheme).append("://");
        }
    }

    final void appendHost(final StringBuilder sb) {
        this.host.appendTo(sb);
        if (this.port != -1) {
            sb.append(':').append(this.port);
        }
    }

    /** The directory and the file name without its extension. */
    final void appendFilePart(final StringBuilder sb) {
        sb.append(this.path == null ? "/" : this.path);
        if ((this.flags & 4) != 0) {
            sb.append("*/");
        }
        if (this.file != null) {
            final int dot = this.file.text.lastIndexOf('.');
            sb.append(dot == -1 ? this.file.text : this.file.text.substring(0, dot));
        }
    }

    final boolean matchesScheme(final String scheme) {
        return this.scheme == null || new RulePattern(this.scheme).matches(scheme);
    }

    final boolean matchesProtocol(final String protocol) {
        return this.matchesScheme(protocol);
    }

    final boolean matchesHost(final String host) {
        return this.host.matches(host) || this.domainMode == 1 && new RulePattern(this.host.text.substring(2)).matches(host);
    }

    final boolean matchesPort(final int port) {
        return this.port == -1 || this.port == port;
    }

    /** Scheme, host, port and directory of the URL. */
    final boolean matchesUrl(final Url url) {
        return this.matchesScheme(url.protocol) && this.matchesHost(url.host) && this.matchesPort(url.port) && (this.directory == null || this.directory.matches(url.getPath()));
    }

    /** Directory and file name of a request path. */
    final boolean matchesPath(final String path) {
        if (path == null) {
            return this.directory == null && this.file == null;
        }
        final int last = path.lastIndexOf('/') + 1;
        return (this.directory == null || this.directory.matches(path.substring(0, last))) && this.matchesFileName(path.substring(last));
    }

    /** A request without a file name is taken in by any file pattern. */
    final boolean matchesFileName(final String fileName) {
        return this.file == null || fileName == null || fileName.isEmpty() || this.file.matches(fileName);
    }

    final boolean matchesExtension(final String extension) {
        return this.extension == null || extension == null || this.extension.matches(extension);
    }

    /** Before the response a link is taken to be a web page: the rule asks for no content type or for text/html. */
    final boolean matchesDefaults() {
        return this.contentType == null || this.contentType.matches("text/html");
    }

    final boolean matchesContentType(final String contentType) {
        return this.contentType == null || this.contentType.matches(contentType);
    }

    /** A short type such as "html" is compared with the sub-type of the rule's content type. */
    final boolean matchesType(final String type) {
        return this.contentType == null || this.contentType.matches(type) || new RulePattern(this.contentType.text.substring(this.contentType.text.indexOf('/') + 1)).matches(type);
    }

    /** The rule's content type is a pattern, not one type. */
    final boolean isWildcard() {
        return this.contentType != null && this.contentType.isWildcard();
    }

    final boolean matchesQuery(final String query) {
        if (this.queryParts == null) {
            return true;
        }
        if (query == null) {
            return false;
        }
        final String[] parts = query.split("&");
        outer:
        for (final RulePattern pattern : this.queryParts) {
            for (final String part : parts) {
                if (pattern.matches(part)) {
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    final boolean matchesQueryPattern(final String pattern) {
        return this.matchesQuery(pattern);
    }

    @Override
    public final String toString() {
        return this.getExpression();
    }
}
