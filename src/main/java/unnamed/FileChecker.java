package unnamed;

import java.io.File;

/**
 * Fetches one URL into a file of the cache format in a folder, for the HTML validator page:
 * check builds the request, load fetches it (ok tells whether a 200 arrived; responseHeader is
 * the file), finish closes the connection.
 */
final class FileChecker {
    boolean ok;
    /** The fetched file (body, header block, request). */
    File responseHeader;
    private final Url url;
    private final int timeout;
    private final ProxyEndpoint proxy;
    private final File dir;
    private final Profile options;
    private HttpRequest request;
    private FtpConnection connection;

    /**
     * timeout in seconds (0: none); proxy and options may be null (direct, current surf set).
     */
    FileChecker(Url url, int timeout, ProxyEndpoint proxy, File dir, int retries, Profile options) {
        this.url = url;
        this.timeout = timeout;
        this.proxy = proxy;
        this.dir = dir;
        this.options = options != null ? options : Config2.instance.host2;
    }

    /**
     * A name of the cache archive for a decoded file name.
     */
    static String toFileName(String name) {
        return FetchRequest.encode(name, false);
    }

    final void check() {
        this.request = new HttpRequest(1, this.url);
        this.request.setHeader("Host", this.url.authority);
        this.request.setHeader("Accept", "*/*");
        this.request.setHeader("User-Agent", "Mozilla/5.0 (compatible)");
        this.request.setConnection("close");
    }

    final void load() throws Exception {
        int ms = this.timeout * 1000;
        this.connection = this.url.isProtocol(1) ? new DefaultSslConnection()
                : this.url.isProtocol(2) && this.proxy == null ? new FtpClient() : new PlainConnection(ms, ms);
        HttpResponse response = this.connection.execute(this.proxy, this.request, this.options);
        if (response != null && response.hasStatusCode(200)) {
            this.responseHeader = File.createTempFile("validator", ".html", this.dir);
            this.responseHeader.deleteOnExit();
            this.connection.download(this.responseHeader);
            this.ok = true;
        }
    }

    final void finish() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }
}
