package unnamed;

/**
 * Writes the file, query and session rows of the resource table on the proxy's error pages. The
 * session row lists the query parameters that a session filter rule of the surf set names.
 */
final class ResourceRenderer {
    private final Profile settings;

    ResourceRenderer(final Profile settings) {
        this.settings = settings;
    }

    /** The file name of the URL, escaped. */
    final void appendPreview(final Url url, final StringBuilder html) {
        html.append(HtmlUtil.escapeHtml(url.getFile()));
    }

    /** The query of the URL, one parameter a line, escaped. */
    final void appendDetails(final Url url, final StringBuilder html) {
        final String[] params = url.getQuery().split("&");
        for (int i = 0; i < params.length; ++i) {
            if (i > 0) {
                html.append("<br />");
            }
            html.append(HtmlUtil.escapeHtml(params[i]));
        }
    }

    /**
     * The query parameters whose names a session rule's pattern ('*' for any text) matches,
     * joined with '&' and escaped; null when there are none or the session filter is off.
     */
    final String describe(final Url url) {
        final String query = url.getQuery();
        if (query == null || this.settings == null || !this.settings.pacLoaded || this.settings.proxyRules == null) {
            return null;
        }
        final StringBuilder found = new StringBuilder();
        for (final String param : query.split("&")) {
            final int eq = param.indexOf('=');
            final String name = eq < 0 ? param : param.substring(0, eq);
            for (final ProxyRule rule : this.settings.proxyRules) {
                if (matches(rule.getCondition(), name.toLowerCase())) {
                    found.append(found.length() > 0 ? "&" : "").append(param);
                    break;
                }
            }
        }
        return found.length() > 0 ? HtmlUtil.escapeHtml(found) : null;
    }

    /** Case-insensitive match of text against a pattern in which '*' stands for any text. */
    private static boolean matches(final String pattern, final String text) {
        if (pattern == null) {
            return false;
        }
        final String[] parts = pattern.toLowerCase().split("\\*", -1);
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
        return parts.length == 1 ? pos == text.length() : text.length() - pos >= parts[parts.length - 1].length() && text.endsWith(parts[parts.length - 1]);
    }
}
