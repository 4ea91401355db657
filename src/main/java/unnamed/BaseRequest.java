package unnamed;

abstract class BaseRequest extends ProxyResult {
    Authenticator authenticator;
    String referrer;
    CookieJar cookieJar;
    protected boolean preemptiveAuth = false;

    BaseRequest(Profile profile) {
        super(profile);
        this.authenticator = Authenticator.DEFAULT;
        this.cookieJar = CookieJar.DEFAULT;
    }

    /**
     * Host uses the authority, so it carries the port only when it is not the default.
     */
    final void buildRequest() {
        this.request = new HttpRequest(1, this.url);
        this.request.setHeader("Accept", (Object)"*/*");
        this.request.setHeader("Accept-Language", (Object)Config2.instance.getAcceptLanguage());
        this.request.setHeader("Host", (Object)this.url.authority);
        this.request.setConnection("keep-alive");
        if(Config.useProxy) {
            this.request.setHeader("Proxy-Connection", (Object)"keep-alive");
        }

        if(this.referrer != null) {
            this.request.setHeader("Referer", (Object)this.referrer);
        }

        // An empty cookie string means no Cookie header is sent.
        String cookie = this.cookieJar.getCookieHeader(this.url);
        if(cookie.length() > 0) {
            this.request.setHeader("Cookie", (Object)cookie);
        }

        // Preemptive mode asks for credentials before any challenge; otherwise only stored
        // authorization is used.
        if((cookie = this.preemptiveAuth?this.authenticator.getPreemptiveAuthorization(this.url):this.authenticator.getAuthorization(this.url)) != null) {
            this.request.setHeader("Authorization", (Object)cookie);
        }

        if(Config.customUserAgent) {
            StringBuilder builder = new StringBuilder(120);
            builder.append("Mozilla/5.0 (compatible) ");
            builder.append(Config.userAgentName);
            // Mode 1 sends the configured name alone. Other modes append it to the compatible
            // prefix.
            this.request.setHeader("User-Agent", Config.userAgentMode == 1?(Object)Config.userAgentName:(Object)builder.toString());
        } else {
            this.request.setHeader("User-Agent", (Object)"Mozilla/5.0 (compatible)");
        }

    }

    final boolean isAcceptedType() {
        String contentType;
        if((contentType = this.response.contentType) == null) {
            // Without a content type the response is rejected, even when all types are accepted.
            return false;
        } else {
            String extension = this.resource.extension;
            // Documents and archives are also accepted by file extension when their content type
            // differs.
            return Config.acceptAllTypes || contentType.equals("text/html") || Config.acceptImages && contentType.startsWith("image/") || Config.acceptDocuments && (contentType.equals("application/pdf") || "pdf".equals(extension) || "ps".equals(extension)) || Config.acceptArchives && (contentType.equals("application/zip") || contentType.equals("application/x-compress") || "zip".equals(extension) || "gz".equals(extension) || "tar".equals(extension) || "bz2".equals(extension));
        }
    }

    @Override
    protected void log(StringBuilder builder) {
        this.logger.write(builder.append('\n').toString());
    }
}
