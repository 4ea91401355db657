package unnamed;

/**
 * A link waiting in a run's queue or shown in the link chooser: the request, the filter that
 * applies to it and what became of it.
 */
public final class FetchTask {
    /** The filter of the part of the site the link belongs to; null for links fetched unfiltered. */
    final LogFilter filter;
    final FetchRequest request;
    /** Low bits: 1 fetch (rules decide), 2 filter decides, 4 fetch unfiltered; 8 marks a start URL. */
    int state;
    int attempts;
    /** Bit 8: fetch again even if the cached copy is recent. */
    int flags;
    String etag;
    String lastModified;
    /** 0 page, 1 embedded file, 2 download. */
    final int kind;
    /** Rule outcome shown by the link chooser: 1/5 white rule, 2/6 black rule (5, 6: only by a type pattern), 0 none. */
    int outcome;
    /** The file name and query, which orders the links within their folder. */
    final String name;

    FetchTask(final LogFilter filter, final FetchRequest request) {
        this.filter = filter;
        this.request = request;
        final String file = request.url.getFileAndQuery();
        this.name = file == null ? "" : file;
        this.kind = kindOf(request.extension);
    }

    private static int kindOf(final String extension) {
        if (extension == null || extension.matches("(?i)s?html?|php\\d?|aspx?|jsp|cgi|pl|cfm")) {
            return 0;
        }
        return extension.matches("(?i)gif|jpe?g|png|bmp|ico|svg|webp|css|js") ? 1 : 2;
    }

    /**
     * @return the black rule that excludes the link by its URL, before its content type is known
     */
    final UrlRule matchRule() {
        return this.findBlackRule(null);
    }

    /**
     * @return the black rule that excludes the link with the given content type
     */
    final UrlRule matchContentType(final String contentType) {
        return this.findBlackRule(contentType == null ? "" : contentType);
    }

    private UrlRule findBlackRule(final String contentType) {
        if (this.filter == null || this.filter.blackRules == null) {
            return null;
        }
        for (int i = this.filter.blackRules.length; i-- > 0;) {
            final UrlRule rule = this.filter.blackRules[i];
            if (rule.matchesUrl(this.request.url) && rule.matchesFileName(this.request.fileName) && rule.matchesQuery(this.request.query)
                    && (contentType == null ? rule.matchesDefaults() : rule.matchesContentType(contentType))) {
                return rule;
            }
        }
        return null;
    }

    final boolean isBlacklisted() {
        return this.outcome == 2 || this.outcome == 6;
    }

    final boolean isWhitelisted() {
        return this.outcome == 1 || this.outcome == 5;
    }

    /** Not in the cache yet. */
    final boolean isFresh() {
        return !this.request.cached;
    }

    /** The cached copy is older than the reload time of the current surf set for its kind. */
    final boolean isStale() {
        final Profile profile = Config2.instance.host2;
        return this.request.cached && this.request.cacheFile.lastModified() < System.currentTimeMillis() - (this.kind == 0 ? profile.ttlPrimary : profile.ttlSecondary);
    }
}
