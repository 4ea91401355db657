/*
 * Builds the header set for an outgoing request and decides whether a response's content type
 * should be kept. buildHeaders reads url, settings, referrer and preemptiveAuth and replaces any
 * earlier request object. isAcceptedType reads response and url once a reply exists. Cookies and
 * credentials come from the shared jar and authenticator instances taken in the constructor.
 */
package unnamed;

abstract class BaseRequest extends ProxyResult {
    Authenticator authenticator;
    String referrer;
    CookieJar cookieJar;
    /**
     * When true, buildHeaders takes the Authorization value from getPendingAuth instead of
     * getAuthHeader.
     */
    protected boolean preemptiveAuth = false;

    BaseRequest(Profile profile) {
        super(profile);
        this.authenticator = Authenticator.instance;
        this.cookieJar = CookieJar.instance;
    }

    final void buildHeaders() {
        this.request = new HttpRequest(1, this.url);
        this.request.setHeader("Accept", (Object)"*/*");
        this.request.setHeader("Accept-Language", (Object)Config2.instance.getAcceptLanguage());
        this.request.setHeader("Host", (Object)this.url.authority);
        this.request.setConnection("keep-alive");
        if(this.settings.httpEnabled) {
            this.request.setHeader("Proxy-Connection", (Object)"keep-alive");
        }

        if(this.referrer != null) {
            this.request.setHeader("Referer", (Object)this.referrer);
        }

        String cookie = this.cookieJar.getCookieHeader(this.url);
        if(cookie.length() > 0) {
            this.request.setHeader("Cookie", (Object)cookie);
        }

        // The cookie variable is reused to hold the Authorization value, and no header is set when
        // the chosen lookup returns null.
        if((cookie = this.preemptiveAuth?this.authenticator.getPendingAuth(this.url):this.authenticator.getAuthHeader(this.url)) != null) {
            this.request.setHeader("Authorization", (Object)cookie);
        }

        if(this.settings.nameValid) {
            StringBuilder builder = new StringBuilder(120);
            builder.append("Mozilla/5.0 (compatible) ");
            builder.append(this.settings.appName);
            // With sortMode 1 the bare appName is sent; otherwise appName "Foo" gives "Mozilla/5.0
            // (compatible) Foo".
            this.request.setHeader("User-Agent", this.settings.sortMode == 1?(Object)this.settings.appName:(Object)builder.toString());
        } else {
            this.request.setHeader("User-Agent", (Object)"Mozilla/5.0 (compatible)");
        }

    }

    final boolean isAcceptedType() {
        String contentType;
        if((contentType = this.response.contentType) == null) {
            return false;
        } else {
            String extension = this.url.extension;
            // localBypass accepts any non-null type; otherwise only HTML or flag-enabled types
            // pass, and PDF, PostScript and archives also match by URL extension.
            return this.settings.localBypass || contentType.equals("text/html") || this.settings.domainBypass && contentType.startsWith("image/") || this.settings.ipBypass && (contentType.equals("application/pdf") || "pdf".equals(extension) || "ps".equals(extension)) || this.settings.dnsBypass && (contentType.equals("application/zip") || contentType.equals("application/x-compress") || "zip".equals(extension) || "gz".equals(extension) || "tar".equals(extension) || "bz2".equals(extension));
        }
    }

    @Override
    protected void log(StringBuilder builder) {
        this.logger.write(builder.append('\n').toString());
    }
}
