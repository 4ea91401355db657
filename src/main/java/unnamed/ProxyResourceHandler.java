/*
 * Base class for handlers that answer the proxy's built-in resource URLs. serveImage and
 * serveStyle each map a short spec to a bundled PNG or to CSS text, send it through the session,
 * and return whether anything was sent.
 */
package unnamed;

public abstract class ProxyResourceHandler {
    protected RequestHandler session;

    ProxyResourceHandler(RequestHandler session) {
        this.session = session;
    }

    /**
     * The spec must be non-empty, start with a digit and parse as a whole integer from 0 to 62.
     * Example: "12" sends image 12, while "70" and "12a" return false without sending.
     */
    protected final boolean serveImage(String spec) {
        char ch;
        if ((ch = spec.charAt(0)) > '9' || ch < '0') {
            return false;
        }

        try {
            int index;
            if ((index = Integer.parseInt(spec)) < 0 || index >= 63) {
                return false;
            }

            session.sendBody(AppIcons.images[index], "image/png");
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * The spec must be non-empty. Specs starting with "ls" go to getTableStyle in full; otherwise
     * only the first character counts, so "4" and "4x" give the same sheet. Characters other than
     * 2 and 4 to 9 return false.
     */
    protected final boolean serveStyle(String spec) {
        String styleHtml = null;

        if (spec.startsWith("ls")) {
            styleHtml = HtmlUtil.getTableStyle(spec);
        } else {
            char ch = spec.charAt(0);
            if ('4' == ch) {
                StringBuilder html = new StringBuilder(2000);
                HtmlUtil.appendStyles(html);
                styleHtml = html.toString();
            } else if ('2' == ch) {
                styleHtml = ".navigationScreen{display:none}h1.title{font-weight:bold;padding-left:20px;}td.title,h1.title,td.logo,a.logo{color:#000;background-color:#fff;}a.logo{font-size:18px;}a.title:link,a.title:visited,a.title:active,a.title:hover {color:#000}a.logo:link,a.logo:visited,a.logo:active,a.logo:hover{color:#000}";
            } else if ('5' == ch) {
                styleHtml = HtmlUtil.getWordStyle();
            } else if ('6' == ch) {
                styleHtml = HtmlUtil.getDirectoryStyle();
            } else if ('7' == ch) {
                styleHtml = HtmlUtil.getSummaryStyle();
            } else if ('8' == ch) {
                styleHtml = HtmlUtil.getInfobarStyle();
            } else if ('9' == ch) {
                styleHtml = HtmlUtil.getDefaultStyle();
            }

        }
        if (styleHtml != null) {
            session.sendBody(styleHtml.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/css");
            return true;
        }

        return false;
    }
}
