package unnamed;

/**
 * Answers requests for the program's own pages that come through the address of the program's
 * site ("/WebAssistant/search/", "/history/", "/mirror/", "/update/", "/documentation/"): they
 * are sent on to the same pages of this proxy.
 */
final class ProxyTunnelAccess {
    private static final String[] SECTIONS = {"search/", "history/", "mirror/", "update/", "documentation/"};

    private final RequestHandler handler;

    ProxyTunnelAccess(RequestHandler handler) {
        this.handler = handler;
    }

    /**
     * True when the request was answered here.
     */
    final boolean intercept(Url url) {
        String path = url.getPath();
        if (path == null || !path.startsWith("/WebAssistant/")) {
            return false;
        }
        String rest = url.getRequestUri().substring(14);
        for (String section : SECTIONS) {
            if (rest.startsWith(section)) {
                StringBuilder sb = new StringBuilder(200).append("http://");
                Config2.instance.appendAddress(sb);
                this.handler.sendRedirect(sb.append('/').append(rest));
                return true;
            }
        }
        return false;
    }
}
