/*
 * Serves one client request on a proxy socket: readRequest parses the request line, headers and
 * any body into request and url, and process then normalizes the connection headers, builds a
 * FetchRequest and picks a path. routeRequest answers the proxy's own pages (search, domain
 * overview, replay of archived requests) directly; otherwise prepareResponse chooses between the
 * stored copy, a conditional revalidation and a fresh download, and dispatchByStatus hands the
 * result to a serve method chosen by status code and content type. These methods share the
 * inherited request, response, fetch, cacheEntry and serverConnection state, plus fetchFlags and
 * cacheState, which record how the body was obtained and whether a diff is shown. After a reply,
 * isReady tells whether the socket may carry another request, and closeConnections releases the
 * cache entry, the server connection and the client socket.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class RequestHandler
        extends ProxyResult {

    /**
     * Set to true only by the constructor that takes the extra byte. readRequest reads it to build
     * a SecureRequest instead of an HttpRequest, and the not-found page receives it.
     */
    private boolean persistent = false;
    protected Socket socket;
    protected InputStream input;
    protected OutputStream output;
    /**
     * Process-wide counter that readRequest bumps once per parsed request, including requests
     * whose body could not be read.
     */
    protected static int requestCount = 0;
    /**
     * Process-wide counter, bumped each time prepareResponse's openConnection returns without
     * throwing, whether or not the stored copy is used afterwards.
     */
    protected static int cacheHits = 0;
    /**
     * Bound to this handler. process asks it to intercept internal URLs, and a true answer means
     * the request has already been dealt with.
     */
    private ProxyTunnelAccess accessChecker = new ProxyTunnelAccess(this);
    /**
     * 0 means no diff, 1 means the page may be compared with an older copy and shown with a diff,
     * 2 means the response comes from the stored copy or was revalidated. serveHtml turns any
     * nonzero value into 0 or 1 after its comparison.
     */
    private int cacheState;
    /**
     * Search words taken from the "mark" query parameter by routeRequest. serveHtml highlights
     * them in the next rewritten page and then clears them, so they apply to one page only.
     */
    private String[] markedTerms;

    /**
     * Plain client connection: captures the socket streams that readRequest and the send methods
     * use, with persistent left false.
     */
    protected RequestHandler(Socket socket) throws IOException {
        super(Config2.instance.host2);
        handlerType = 1;
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.persistent = false;
    }

    /**
     * Same as the other constructor except that persistent becomes true. The byte argument is
     * never read and serves only to select this overload.
     */
    protected RequestHandler(Socket socket, byte foo) throws IOException {
        super(Config2.instance.host2);
        handlerType = 1;
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.persistent = true;
    }

    /**
     * Runs after readRequest has filled request and url. Every outcome, whether an internal page,
     * a 404, a cached or fetched reply, or a dropped connection, ends in finish().
     */
    public final void process() {
        // Inherited counter, bumped once per processed request.
        ++count;
        String authHeader;
        // Records the client's Authorization header against the URL, so the Authenticator instance
        // holds credentials per target.
        if (Authenticator.instance != null &&
                (authHeader = request.getHeader("Authorization")) != null) {
            Authenticator.instance.put(url, authHeader);
        }

        HttpHeader connHeader;
        // mode packs both connection headers: the low bits come from Connection (0 absent, 1 other
        // value, 2 keep-alive) and bit 4 or 8 from Proxy-Connection (4 other value, 8 keep-alive).
        // For example, Connection: keep-alive with Proxy-Connection: close gives 2|4 = 6.
        byte mode = 0;
        if ((connHeader = request.findHeader("Connection")) == null) {
            mode = 0;
        } else if ("keep-alive".equals(connHeader.getLowerValueText())) {
            mode = 2;
            // Rewrites the value in its lowercase form, so a mixed-case "Keep-Alive" is forwarded
            // as "keep-alive".
            connHeader.value = "keep-alive";
        } else {
            mode = 1;
        }

        HttpHeader proxyHeader;
        if ((proxyHeader = request.findHeader("Proxy-Connection")) != null) {
            // Both branches set the same bits. They differ only in that the header is removed from
            // the forwarded request when httpEnabled is off.
            if (settings.httpEnabled) {
                if ("keep-alive".equals(proxyHeader.getLowerValueText())) {
                    mode |= 8;
                    proxyHeader.value = "keep-alive";
                } else {
                    mode |= 4;
                }
            } else {
                if ("keep-alive".equals(proxyHeader.getLowerValueText())) {
                    mode = (byte) (mode | 8);
                } else {
                    mode = (byte) (mode | 4);
                }

                request.removeHeader("Proxy-Connection");
            }
        }

        // Only five combinations change the request. 0 (no headers) and 4 (only a non-keep-alive
        // Proxy-Connection) add Connection: close, 6 overrides a keep-alive Connection with close,
        // 8 turns a keep-alive Proxy-Connection into a Connection header, and 9 drops
        // Proxy-Connection. Other values, such as 2 or 10, leave the headers unchanged.
        switch (mode) {
            case 0:
                request.addConnection("close");
                break;
            case 4:
                request.addConnection("close");
                break;
            case 6:
                request.setConnection("close");
                break;
            case 8:
                request.addConnection("keep-alive");
                break;
            case 9:
                request.removeHeader("Proxy-Connection");
                break;
        }

        String s;
        if ((s = request.getHeader("Content-Type")) != null) {
            // keep only the boundary of multipart form data
            ContentTypeHeader contentType = new ContentTypeHeader(false, s);
            // s ends up null unless the body is multipart/form-data, in which case it holds the
            // boundary parameter given to FetchRequest.
            s = "multipart/form-data".equals(contentType.mimeType) ? contentType.parameter("boundary") : null;
        }

        fetch = new FetchRequest(request.method, url, s, settings.directories, settings.pacScripts,
                settings.proxyRules, settings.ruleMode, settings.ruleGroups);

        boolean internal;
        // routeRequest returning true means a reply was already sent. Otherwise non-internal URLs
        // go on at once, while internal ones go on only if accessChecker.intercept returns false.
        // internal is always assigned when the block runs, because the second operand is then
        // evaluated.
        if (!routeRequest() && (!(internal = fetch.isInternal()) || !accessChecker.intercept(url))) {
            fetch.resolve();
            // Excluded targets get a 404 page and never touch the cache or the server.
            if (fetch.isExcluded()) {
                sendNotFoundPage();
            } else {
                // mapToFile comes before checkCache, and the code below relies on checkCache
                // having set fetch.cached and fetch.cacheFile.
                fetch.mapToFile();
                fetch.checkCache();

                try {
                    // An internal URL while offline can only come from the store. A stored copy is
                    // served without the toolbar; otherwise the client is sent to the same path
                    // plus config.appPath, which routeRequest answers with the search page.
                    if (internal && isOffline()) {
                        if (fetch.cached) {
                            prepareToolbar(false);
                            dispatchByStatus();
                        } else {
                            StringBuilder sb = new StringBuilder(200);
                            url.buildPathOnly(sb);
                            sendRedirect(sb.append(config.appPath));
                        }
                    } else {
                        if (prepareResponse()) {
                            dispatchByStatus();
                        }
                    }
                } catch (Exception ex) {
                    // drop the connection on failure
                    request.setConnection("close");
                }
                // Runs after both the offline and the online path, pairing with the reserve call
                // in waitForLock on the same TransferTracker.
                config.rules.release(fetch, response);
            }
        }
        finish();
    }

    /**
     * Returns true when response is ready for dispatchByStatus, and false when a reply (redirect,
     * 404, 407 or relayed server error) has already been written. Sets fetchFlags, where 1 means
     * served from or revalidated against the store and 3 means downloaded over an existing stored
     * copy, and sets cacheState for serveHtml.
     */
    protected boolean prepareResponse() throws IOException {
        fetchFlags = 0;
        response = null;

        // Outside manual mode the proxy serves only from the store: directory URLs get a redirect
        // with a trailing slash, missing copies get the unavailable page, and nothing is fetched
        // from the network.
        if (!settings.manualMode) {

            if (fetch.isDirectory) {
                sendRedirect(new StringBuilder(100).append(url).append('/'));
                return false;
            }

            if (!fetch.cached) {
                sendUnavailable();
                return false;
            }

            // A diff is possible here only when cacheValid is set and pendingDirectories, which
            // serveHtml uses for comparison, is configured.
            cacheState = settings.cacheValid && settings.pendingDirectories != null ? 1 : 0;
            prepareToolbar(settings.rulesLoaded && FeatureFlags.fullVersion);
            return true;
        }

        // Manual mode first takes the per-URL reservation, so only one handler downloads a given
        // key at a time. response was cleared above, so any non-null value below was set by these
        // two calls.
        waitForLock();
        prepareToolbar(settings.rulesLoaded && FeatureFlags.fullVersion);
        long expiration = 0;
        // -1 means "don't compare sizes". A real length is kept only for HTML when settings.dirty
        // is set, or for other types when settings.locked is set, and the 200-length check further
        // down uses it.
        long contentSize = -1;

        if (response != null) {
            String ct;
            if ((ct = response.contentType) == null) {
                // The freshness window depends on content type: ttl when there is no type,
                // ttlPrimary for text/html, ttlSecondary for anything else. With no response,
                // expiration stays 0, which forces a download and guarantees response is non-null
                // inside the freshness branch.
                expiration = settings.ttl;
            } else if ("text/html".equals(ct)) {
                expiration = settings.ttlPrimary;
                if (settings.dirty) {
                    contentSize = response.getContentLength();
                }
            } else {
                expiration = settings.ttlSecondary;
                if (settings.locked) {
                    contentSize = response.getContentLength();
                }
            }

            cacheState = settings.cacheValid ? 1 : 0;

        } else {
            cacheState = 0;
        }

        // serve cached file and return
        if (expiration != 0 && !request.hasHeaderValue("Pragma", "no-cache")
                && !request.hasHeaderValue("Cache-Control", "max-age=0")) {
            File lf;
            long lmodified = (lf = fetch.cacheFile).lastModified();
            long now = System.currentTimeMillis();

            // Fresh while lastModified + expiration >= now. For example, a file touched at
            // 1,000,000 ms with a 600,000 ms window stays fresh through 1,600,000 ms. A stored 302
            // is never treated as fresh, so redirects are always revalidated.
            if (lmodified + expiration >= now && !response.hasStatusCode(302)) {
                cacheState = 2;
                return true;
            } else {
                try {
                    String lastModified;
                    // Sends If-Modified-Since taken from the stored Last-Modified. After
                    // openConnection, response holds the server's answer, which is compared below
                    // with the stored values.
                    if ((lastModified = response.getHeader("Last-Modified")) != null) {
                        request.setHeader("If-Modified-Since", lastModified);
                    }
                    applyRequestHeaders();
                    openConnection();
                    ++cacheHits;
                    // On 304, the file's timestamp is set to now, restarting the freshness window,
                    // and the stored response replaces the server's.
                    if (response.hasStatusCode(304)) {
                        try {
                            lf.setLastModified(now);
                        } catch (Exception ex) {
                            // ignore this exception
                        }

                        fetchFlags = 1;
                        cacheState = 2;
                        response = cacheEntry.response;
                    } else if (lastModified != null && lastModified.equals(response.getHeader("Last-Modified"))) {
                        try {
                            lf.setLastModified(now);
                        } catch (Exception ex) {
                            // ignore this exception
                        }

                        fetchFlags = 1;
                        cacheState = 2;
                        serverConnection.disconnect();
                        response = cacheEntry.response;
                    } else if (contentSize != -1 && contentSize == response.getContentLength()) {
                        useCachedFile(lf);

                        fetchFlags = 1;
                        cacheState = 2;
                        serverConnection.disconnect();
                        response = cacheEntry.response;
                    } else {
                        // The content changed: fetch.cached = false makes the serve methods read
                        // the server body, and fetchFlags 3 marks a download that replaced a
                        // stored copy.
                        fetch.cached = false;
                        fetchFlags = 3;
                    }

                } catch (Exception ex) {
                    // Every path out of this handler leaves cacheState at 0. 407 and relayed
                    // server errors return false. Other errors fall back to the stored response,
                    // still returning true.
                    if (cacheEntry != null && serverConnection != null) {
                        serverConnection.disconnect();
                        cacheState = 2;
                    }

                    cacheState = 0;

                    if (ex instanceof AuthenticationException) {
                        sendAuthRequired(ex);
                        return false;
                    } else if (ex instanceof ServerException) {
                        ServerException serverError;
                        if ((serverError = (ServerException) ex).isNotFound()) {
                            sendNotFoundFor(ex);
                        } else {
                            if (config.verbose) {
                                logError(null, serverError);
                            }

                            // Relays the server's own status and headers, then its error body if
                            // present, instead of a generated page.
                            response = serverConnection.response;
                            sendHeaders();

                            if (serverError.body != null) {
                                sendBytes(serverError.body.getBytes());
                            }

                            output.flush();
                        }

                        return false;
                    } else {
                        if (config.verbose) {
                            logError(Messages.get(1107), ex);
                        }

                        response = cacheEntry.response;
                    }
                }

                return true;
            }
        } else {
            try {
                // select file, connect to server
                request.removeHeader("If-Modified-Since");
                applyRequestHeaders();
                openConnection();
                ++cacheHits;

                // 3 if a stored copy existed (a download over it), otherwise 1. Clearing cached
                // makes the serve methods read from serverConnection.
                fetchFlags = fetch.cached ? 3 : 1;
                fetch.cached = false;

                return true;
            } catch (Exception ex) {
                // fetch.cached still has its old value here, because the assignment above runs
                // only after openConnection succeeds. That value decides between a 404 and falling
                // back to the stored copy.
                if (serverConnection != null) {
                    serverConnection.disconnect();
                }

                if (ex instanceof AuthenticationException) {
                    sendAuthRequired(ex);
                    return false;
                } else if (ex instanceof ServerException) {
                    ServerException serverError;
                    if ((serverError = (ServerException) ex).isNotFound()) {
                        sendNotFoundFor(ex);
                    } else {
                        if (config.verbose) {
                            logError(null, serverError);
                        }

                        response = serverConnection.response;
                        sendHeaders();

                        if (serverError.body != null) {
                            sendBytes(serverError.body.getBytes());
                        }

                        output.flush();
                    }

                    return false;
                } else {
                    if (!fetch.cached) {
                        cacheState = 0;
                        StringBuilder message = new StringBuilder(100);
                        if (ex instanceof HttpStatusException) {
                            HttpStatusException statusError = (HttpStatusException) ex;
                            if (config.verbose) {
                                logMessage(statusError.getMessage(), null);
                            }
                            // Builds a message such as "503 Service Unavailable" from the status
                            // exception for the 404 page. Other failures use a fixed message text.
                            message.append(statusError.code).append(' ').append(statusError.getMessage());
                        } else {
                            message.append(Messages.get(420));
                            if (config.verbose) {
                                logError(Messages.get(420), ex);
                            }
                        }
                        sendNotFound(message.toString(), false);
                        if (config.historyFileNotFound) {
                            ProxyLogger.instance.writeResponse(this);
                        }
                        return false;
                    } else {
                        if (config.verbose) {
                            logError(Messages.get(1107), ex);
                        }

                        // The download failed but a stored copy exists, so it is served instead
                        // with cacheState 2.
                        response = cacheEntry.response;
                        cacheState = 2;
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Method code 3 gets headers only. For the rest, the status code picks the serve method, and
     * only the 200 and 399 branches store the response when config.enabled is on.
     */
    private void dispatchByStatus() throws IOException {
        if (request.isMethod(3)) {
            sendHeadersOnly();
            return;
        }

        switch (response.statusCode) {
            case 200:
                String ticModTime = response.contentType;
                // text/html whose fetch says skipRewrite falls through to serveRaw. XHTML is
                // always rewritten, and text/xml is only buffered.
                if ("text/html".equals(ticModTime) && !fetch.skipRewrite()) {
                    serveHtml();
                } else if ("application/xhtml+xml".equals(ticModTime)) {
                    serveHtml();
                } else if ("text/xml".equals(ticModTime)) {
                    serveXml();
                } else {
                    serveRaw();
                }

                if (config.enabled) {
                    storeResponse();
                }
                break;
            case 302:
                serveRedirect();
                break;
            // 399 is not a standard HTTP status. Here it leads to serveDirectoryListing, which
            // treats serverConnection as an FtpClient.
            case 399:
                serveDirectoryListing();
                if (config.enabled) {
                    storeResponse();
                }
                break;
            case 407:
                serveOther();
                break;
            default:
                serveOther();
        }
    }

    /**
     * Rewrites HTML through PageRewriter and can add a toolbar overlay, a diff against an older
     * copy, or highlighting of marked terms. The body is fully buffered, so Content-Length can be
     * recomputed after rewriting.
     */
    private void serveHtml()
            throws IOException {
        boolean canReformat = true;
        // A page matching exceptionRules is still rewritten but gets no diff, overlay or
        // highlighting.
        if (settings.exceptionRules != null && fetch.matches(settings.exceptionRules)) {
            cacheState = 0;
            canReformat = false;
        }

        // Rewriting is needed only when the overlay is active, a diff may be shown, the given
        // manual-mode settings combination holds, or terms are to be marked. Otherwise the page is
        // passed through unchanged by serveRaw.
        if (settings.proxyActive || cacheState != 0
                || settings.manualMode && settings.ruleMode > 0 && settings.socksMode > 0
                || markedTerms != null) {
            // Created on first use and kept on this handler for later requests.
            if (rewriter == null) {
                rewriter = new PageRewriter(this);
            }

            // check if the cached copy of the target file has been modified
            if (cacheState != 0) {
                try {
                    MessageBody cachedPage = null;

                    // For method code 1 with pendingDirectories set, and only when the stored file
                    // lies under directories[0], a second FetchRequest looks up the same URL in
                    // pendingDirectories. That copy's body is used for comparison only if its
                    // stored status is 200.
                    if (settings.pendingDirectories != null && request.isMethod(1)) {
                        if (fetch.cacheFile.toString().startsWith(settings.directories[0].toString())) {
                            FetchRequest checker;
                            (checker = new FetchRequest(request.method, url, settings.pendingDirectories,
                                    settings.pacScripts, settings.proxyRules, settings.ruleMode,
                                    settings.ruleGroups)).resolve();
                            checker.mapToFile();
                            checker.checkCache();

                            if (checker.cached) {
                                CacheTracker reader;
                                if ((reader = new CacheTracker()).lookup(checker.cacheFile, "keep-alive").statusCode == 200) {
                                    cachedPage = reader.currentBody();
                                }

                                reader.release();
                            }
                        }
                    } else {
                        // Otherwise, with cacheState 1 and a fresh download, the comparison body
                        // is the stored copy held by cacheEntry.
                        if (cacheState == 1 && !fetch.cached) {
                            cachedPage = cacheEntry.currentBody();
                        }
                    }

                    // The diff stays on only if there was an older body and compareWith accepts
                    // it. A missing body or any exception turns it off.
                    cacheState = cachedPage != null && rewriter.compareWith(cachedPage) ? 1 : 0;
                } catch (Exception ex) {
                    cacheState = 0;
                }
            }

            MessageBody response2 = null;


            // Body source: the stored copy, or the server read into a temp file when
            // fetch.hasCharset (flag 8), else read into memory (flag 4).
            if (fetch.cached) {
                response2 = cacheEntry.currentBody();
            } else {
                if (fetch.hasCharset()) {
                    fetchFlags |= 8;
                    response2 = serverConnection.retrieveFile(fetch.getTempFile());
                } else {
                    fetchFlags |= 4;
                    response2 = serverConnection.retrieveText();
                }
            }

            try {
                // load reports whether the source body was usable. rewrite runs even when it was
                // not, and only the decorations below depend on it.
                boolean sourceAvail = rewriter.load(response2, url, settings);
                rewriter.rewrite();
                if (canReformat && rewriter.canRewrite()) {
                    if (sourceAvail) {
                        // The marker comes from fetchFlags. 0 (fresh stored copy) gives 3, 1
                        // (revalidated) gives 2, and a download over a stored copy gives 1 (3|4 =
                        // 7, bit 2 set). A first download gives 0 (1|4 = 5, bit 2 clear).
                        byte marker = (byte) 0;
                        if (fetchFlags == 0) {
                            marker = 3;
                        } else {
                            if (fetchFlags == 1) {
                                marker = 2;
                            } else {
                                if ((fetchFlags & 2) != 0) {
                                    marker = 1;
                                }
                            }
                        }

                        // Priority: highlighting marked terms, then a diff (combined with the
                        // overlay when the proxy is active), then the overlay alone.
                        if (markedTerms != null) {
                            rewriter.markTerms(settings.proxyActive, markedTerms, marker);
                            markedTerms = null;
                        } else if (cacheState == 1) {
                            if (settings.proxyActive) {
                                rewriter.addOverlayWithDiff(marker);
                            } else {
                                rewriter.addDiff(marker);
                            }
                        } else if (settings.proxyActive) {
                            rewriter.addOverlay(marker);
                        }
                    } else {
                        // loading the page failed: log the reason
                        StringBuilder sBuf = (new StringBuilder(50)).append(" (").append(Messages.get(1083));
                        String error;
                        if ((error = response2.error) != null) {
                            sBuf.append(": ").append(error);
                        }

                        sBuf.append(')');

                        if (config.verbose) {
                            logMessage(null, sBuf.toString());
                        }
                    }
                }
            } catch (Throwable ex) {
                ;
            }

            // Content-Length is recomputed from the final body, and chunked encoding is dropped
            // because the whole body is written at once.
            response.setContentLength(response2.length());
            response.setConnection(request.connectionValue());
            response.removeHeader("Transfer-Encoding");

            try {
                sendHeaders();
                sendBytes(response2.data);
            } catch (Exception ex) {
                // do nothing
            }

            // Runs only after the page has been sent, so prefetching does not delay the reply.
            prefetchLinks(settings.socksMode);

            // Only network-fetched pages go to the online history. Replays from the store are not
            // logged.
            if (config.historyOnline && !fetch.cached) {
                ProxyLogger.instance.logRequest(request);
            }
        } else {
            serveRaw();

            if (config.historyOnline && !fetch.cached) {
                ProxyLogger.instance.logRequest(request);
            }
        }
    }

    /**
     * XML is never rewritten. A stored copy is copied verbatim, while a server body is buffered so
     * an exact Content-Length can replace chunked encoding.
     */
    private void serveXml() throws IOException {
        if (fetch.cached) {
            sendHeaders();
            cacheEntry.copyTo(output);
            return;
        }

        MessageBody response2;

        if (fetch.hasCharset()) {
            fetchFlags |= 8;
            response2 = serverConnection.retrieveFile(fetch.getTempFile());
        } else {
            fetchFlags |= 4;
            response2 = serverConnection.retrieveText();
        }

        response.setContentLength(response2.length());
        response.setConnection(request.connectionValue());
        response.removeHeader("Transfer-Encoding");

        try {
            sendHeaders();
            sendBytes(response2.data);
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Handles non-200 statuses other than 302 and 399. A stored copy of such a response is not
     * replayed; the unavailable page is sent instead. Server bodies are relayed according to how
     * their length is known.
     */
    private void serveOther()
            throws IOException {
        if (fetch.cached) {
            sendUnavailable();
            return;
        }

        long contentSize;
        // Chunked text is read whole, which removes the chunking, and sent with a real length.
        // Chunked non-text is streamed through with the connection closed, since its end is marked
        // only by closing.
        if (response.hasHeaderValue("Transfer-Encoding", "chunked")) {
            if (response.contentTypeStartsWith("text/")) {
                MessageBody response2 = serverConnection.retrieveText();
                response.removeHeader("Transfer-Encoding");
                response.setContentLength(response2.length());
                response.setConnection("close");
                sendHeaders();
                sendBytes(response2.data);
            } else {
                serverConnection.release();
                response.setConnection("close");
                sendHeaders();
                serverConnection.retrieveStream(output);
            }
        } else if ((contentSize = response.getContentLength()) == 0) {

            sendHeaders();

        } else {
            // With a known length from a ProxyTunnelConnection, its buffered responseBody, if any,
            // is sent with its own length. Other connections are streamed. Both cases close the
            // client connection.
            if (contentSize != -1) {
                response.setConnection(request.connectionValue());

                if (serverConnection instanceof ProxyTunnelConnection) {
                    ProxyTunnelConnection buffered = (ProxyTunnelConnection) this.serverConnection;
                    response.setConnection("close");
                    response.removeHeader("Keep-Alive");
                    if (buffered.responseBody != null) {
                        response.setContentLength(buffered.responseBody.length);
                    } else {
                        response.removeHeader("Content-Length");
                    }

                    sendHeaders();

                    if (buffered.responseBody != null) {
                        sendBytes(buffered.responseBody);
                    }
                } else {
                    response.setConnection("close");
                    sendHeaders();
                    serverConnection.retrieveStream(output);
                }

                output.flush();
            } else {
                // Unknown length: text is buffered to compute a length, and anything else is
                // streamed with the headers unchanged.
                if (response.contentTypeStartsWith("text/")) {
                    MessageBody response2 = serverConnection.retrieveText();
                    response.setContentLength(response2.length());
                    response.setConnection("close");

                    sendHeaders();
                    sendBytes(response2.data);
                } else {

                    serverConnection.release();

                    sendHeaders();

                    try {
                        serverConnection.retrieveStream(output);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if (config.historyFileNotFound) {
            ProxyLogger.instance.writeResponse(this);
        }

        if (config.verbose) {
            logMessage("", new StringBuilder(" (").append(response.statusCode).append(')').toString());
        }
    }

    /**
     * Passes a body through without rewriting. The headers go out first, and their failure is
     * taken to mean the client is gone.
     */
    private void serveRaw()
            throws IOException {
        if (fetch.cached) {
            sendHeaders();
            cacheEntry.copyTo(output);
            return;
        }

        // Chunked server bodies are released before streaming, as in serveOther's non-text branch.
        if (response.hasHeaderValue("Transfer-Encoding", "chunked")) {
            serverConnection.release();
        }

        boolean serverAvail;

        try {
            sendHeaders();
            serverAvail = true;
        } catch (Exception ex) {
            serverAvail = false;
        }

        if (serverAvail) {
            // When fetch.hasCharset, the body is also written to the temp file while being
            // streamed. The last argument is true only with socksMode 0 and cacheRefreshed.
            if (fetch.hasCharset()) {
                fetchFlags |= 8;
                serverConnection.retrieveTo(output, fetch.getTempFile(),
                        settings.socksMode == 0 && settings.cacheRefreshed);
            } else {
                fetchFlags |= 4;
                serverConnection.retrieveStream(output);
            }
        } else {
            // If the client could not take the headers, the body is still downloaded to the temp
            // file so the copy is kept, and the connection is marked close.
            if (fetch.hasCharset()) {
                fetchFlags |= 8;
                serverConnection.download(fetch.getTempFile());
            }
            response.setConnection("close");
        }
    }

    /**
     * Builds an HTML listing from the FTP entries. Entries with marked set are listed first with a
     * trailing slash and a 0 in the number column. The others follow with their position shown
     * only when above 0. A ".." link is added unless the path is "/".
     */
    private void serveDirectoryListing() {
        NamedItem[] content = ((FtpClient) serverConnection).listFiles();
        StringBuilder page = new StringBuilder(2000)
                .append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<link href='http://");
        config.appendAddress(page);
        page
                .append("/favicon.ico' rel='shortcut icon' /><title>").append(HtmlUtil.escapeHtml(String.valueOf(url)))
                .append("</title><style type='text/css'><!--\ntable{text-align:left;}td{margin:0px; padding:0px 0px 0px 10px;}.r{text-align:right;}\n--></style></head><body><table>");

        if (!"/".equals(url.getPath())) {
            page.append("<tr><td><a href='..'>..</a></td></tr>");
        }

        int no = content.length;
        for (int i = 0; i < no; ++i) {
            NamedItem file;
            if ((file = content[i]).marked) {
                page
                        .append("<tr><td><a href='").append(file.href())
                        .append("/'>").append(file).append("/</a></td><td class='r'>0</td><td>");
                if (file.label != null) {
                    page.append(file.label);
                }
                page.append("</td></tr>");
            }
        }

        for (int i = 0; i < no; ++i) {
            NamedItem file;
            if (!(file = content[i]).marked) {
                page
                        .append("<tr><td><a href='").append(file.href())
                        .append("'>").append(file).append("</a></td><td class='r'>");
                if (file.position > 0) {
                    page.append(file.position);
                }
                page.append("</td><td>");
                if (file.label != null) {
                    page.append(file.label);
                }
                page.append("</td></tr>");
            }
        }

        String pages = page.append("</table></body></html>").toString();

        response.statusCode = 200;
        response.setContentLength(pages.length());
        response.setConnection(request.connectionValue());
        sendHtml(pages);
    }

    @SneakyThrows
    protected final void readRequest() {
        settings = config.host2;
        LineReader reader = new LineReader(input);
        String line;
        if ((line = reader.readLine()) == null) {
            throw new Exception((String) null);
        }

        // Headers are read until readLine returns null, and the request line is parsed only after
        // all of them have been read.
        this.request = persistent ? new SecureRequest() : new HttpRequest();
        String header;
        while ((header = reader.readLine()) != null) {
            request.parseHeaderLine(header);
        }

        this.url = request.parseRequestLine(line.trim());
        int payloadSize;
        // Reads exactly Content-Length bytes. For example, with Content-Length 10 and a stream
        // ending after 6 bytes, pos 6 differs from 10, so no body is set and Content-Length is
        // removed, forwarding the request without a body.
        if ((payloadSize = request.getContentLength()) > 0) {
            try {
                byte[] dat = new byte[payloadSize];
                int pos = 0;
                int readSize;
                while (payloadSize > 0 && (readSize = input.read(dat, pos, payloadSize)) != -1) {
                    pos += readSize;
                    payloadSize -= readSize;
                }
                if (pos != dat.length) {
                    throw new RuntimeException("");
                }

                request.setBody(dat, false);
            } catch (Exception ex) {
                request.removeHeader("Content-Length");
            }
        }

        ++requestCount;
    }

    /**
     * Serializes the current response's status line and headers and flushes, so the headers reach
     * the client before any body.
     */
    @SneakyThrows
    protected final void sendHeaders() {
        byte[] head = response.toBytes();
        output.write(head);
        output.flush();
    }

    /**
     * Writes large bodies in 16368-byte pieces. For example, 40000 bytes go out as 16368, 16368
     * and 7264. A body of exactly 16368 bytes takes the single-write branch.
     */
    @SneakyThrows
    protected final void sendBytes(byte[] dat) {
        int size;
        if ((size = dat.length) > 16368) {
            int pos = 0;
            int chunkSize = 16368;

            while (true) {
                output.write(dat, pos, chunkSize);
                pos += chunkSize;
                int nextSize;
                if ((nextSize = size - pos) == 0) {
                    break;
                }

                if (nextSize < 16368) {
                    chunkSize = nextSize;
                }
            }
        } else {
            output.write(dat, 0, size);
        }

        output.flush();
    }

    @SneakyThrows
    private void sendHtml(String text) {
        // Encodes to UTF-8 first, so Content-Length counts bytes rather than characters.
        sendResponse(text.getBytes("UTF-8"), "text/html", "UTF-8");
    }

    final void sendBody(byte[] dat, String contentType) {
        sendResponse(dat, contentType, null);
    }

    /**
     * Always replaces response with a new 200. The connection mirrors the client request, or is
     * close when there is no parsed request yet.
     */
    private void sendResponse(byte[] dat, String contentType, String charset) {
        response = new HttpResponse(200);
        if (contentType != null) {
            response.setContentType(contentType, charset);
        }
        response.addConnection(request != null ? request.connectionValue() : "close");
        response.addContentLength(dat.length);

        try {
            sendHeaders();
            sendBytes(dat);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @SneakyThrows
    final void sendHtmlPage(String title) {
        sendWithStatus(200, title.getBytes("UTF-8"), "text/html", "UTF-8");
    }

    @SneakyThrows
    final void sendStatus(int status, String body) {
        sendWithStatus(status, body.getBytes("UTF-8"), "text/html", "UTF-8");
    }

    final void sendWithStatus(int status, byte[] dat, String contentType, String charset) {
        response = new HttpResponse(status);
        response.setContentType(contentType, charset);
        response.addConnection(request != null ? request.connectionValue() : "close");
        response.addContentLength(dat.length);
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Cache-Control", "no-cache");

        try {
            sendHeaders();
            sendBytes(dat);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public final void writeLog(StringBuilder sb) {
        // The logger is looked up on first use and kept in the inherited log field.
        if (log == null) {
            log = Logger.instance;
        }
        log.info(sb.append('\n').toString());
    }

    /**
     * Prepares the client request before it is forwarded to the origin: User-Agent, Referer,
     * Cookie, hop-by-hop, conditional and range headers, and Accept-Encoding. This leaves
     * If-Modified-Since as the only conditional header set by prepareResponse.
     */
    private void applyRequestHeaders() {
        HttpHeader agentHeader;
        // When nameValid is set, sortMode 1 replaces User-Agent with appName. Otherwise appName is
        // appended, or "Mozilla/5.0 (compatible) " + appName is added when the client sent none.
        if (settings.nameValid) {
            if ((agentHeader = request.findHeader("User-Agent")) == null) {
                request.addHeader("User-Agent", settings.sortMode == 1 ? (Object) settings.appName
                        : (Object) new StringBuilder(120).append("Mozilla/5.0 (compatible) ")
                        .append(settings.appName).toString());
            } else {
                agentHeader.value = settings.sortMode == 1 ? settings.appName : new StringBuilder(120)
                        .append(agentHeader.value).append(' ').append(settings.appName).toString();
            }
        }

        String s1;
        if (settings.ftpSecure && (s1 = request.getHeader("Referer")) != null
                && s1.indexOf(new StringBuilder(20).append(url.host).append('.')
                .toString()) == -1) {
            request.removeHeader("Referer");
        }

        if (!settings.autoRefresh) {
            request.removeHeader("Cookie");
        }

        request.removeHopHeaders();
        request.removeHeader("If-Match");
        request.removeHeader("If-None-Match");
        request.removeHeader("If-Unmodified-Since");
        request.removeHeader("If-Range");
        request.removeHeader("Range");
        request.removeHeader("Keep-Alive");

        String acceptEnc;
        // Tokens are split on commas and spaces, lowercased, and kept to letters only, and ';'
        // skips parameters up to the next comma. "gzip, br;q=0.5" yields gzip plus an unknown
        // token, so the header is rewritten to "gzip". A header listing only gzip and deflate is
        // left untouched.
        if ((acceptEnc = request.getHeader("Accept-Encoding")) != null) {
            StringBuilder encBuffer = new StringBuilder();
            boolean gzipEnabled = false, deflateEnabled = false, unknownClients = false;
            int len = acceptEnc.length();
            char c;
            int i = 0;
            while (i < len) {
                c = acceptEnc.charAt(i);

                if (c == ',' || c == ' ') {
                    if (encBuffer.length() > 0) {
                        String token = encBuffer.toString();
                        if ("gzip".equals(token)) {
                            gzipEnabled = true;
                        } else if ("deflate".equals(token)) {
                            deflateEnabled = true;
                        } else {
                            unknownClients = true;
                        }
                        encBuffer.setLength(0);
                    }
                } else {
                    if (c >= 'a' && c <= 'z') {
                        encBuffer.append(c);
                    } else if (c >= 'A' && c <= 'Z') {
                        encBuffer.append((char) (c + 32));
                    } else if (c == ';') {
                        while (i + 1 < len && acceptEnc.charAt(i + 1) != ',') {
                            ++i;
                        }
                    }
                }
                ++i;
            }

            if (encBuffer.length() > 0) {
                String token = encBuffer.toString();
                if ("gzip".equals(token)) {
                    gzipEnabled = true;
                } else if ("deflate".equals(token)) {
                    deflateEnabled = true;
                } else {
                    unknownClients = true;
                }
            }

            // With no known encoding, for example "br" alone, the header is set to an empty value.
            if (unknownClients) {
                encBuffer.setLength(0);
                if (gzipEnabled) {
                    encBuffer.append("gzip");
                    if (deflateEnabled) {
                        encBuffer.append(',');
                    }
                }

                if (deflateEnabled) {
                    encBuffer.append("deflate");
                }

                request.setHeader("Accept-Encoding", encBuffer.toString());
            }
        }
    }

    protected final boolean isLocalClient() {
        if (0 == config.accessMode) {
            byte[] ba;
            if ((ba = socket.getInetAddress().getAddress())[0] == 127 && ba[1] == 0 && ba[2] == 0
                    && ba[3] == 1) {
                return true;
            } else {
                try {
                    byte[] ba2;
                    if ((ba2 = InetAddress.getLocalHost().getAddress())[0] == ba[0]
                            && ba2[1] == ba[1] && ba2[2] == ba[2] && ba2[3] == ba[3]) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    try {
                        byte[] ba2;
                        if ((ba2 = socket.getLocalAddress().getAddress())[0] == ba[0]
                                && ba2[1] == ba[1] && ba2[2] == ba[2] && ba2[3] == ba[3]) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception ex2) {
                        return false;
                    }
                }
            }
        } else if (1 == config.accessMode) {
            byte[] ba;
            int i = (ba = socket.getInetAddress().getAddress())[0] & 255;
            int j = ba[1] & 255;
            int k = ba[2] & 255;
            int l = ba[3] & 255;
            AddressEntry[] ctab;
            int n;
            if ((ctab = config.allowedRanges) != null && (n = ctab.length) != 0) {
                while (n-- > 0) {
                    AddressEntry range = ctab[n];
                    if (i >= range.low0 && j >= range.low1 && k >= range.low2 && l >= range.low3
                            && i <= range.high0 && j <= range.high1 && k <= range.high2 && l <= range.high3) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Each stream and the socket is set to null after closing, so a second call skips them. Close
     * failures are ignored so the remaining resources still get closed.
     */
    public final void closeConnections() {
        cacheEntry.release();
        if (serverConnection != null) {
            serverConnection.disconnect();
        }

        if (input != null) {
            try {
                input.close();
            } catch (Exception ex) {
                ;
            }
            input = null;
        }

        if (output != null) {
            try {
                output.close();
            } catch (Exception ex) {
                ;
            }
            output = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
                ;
            }
            socket = null;
        }
    }

    /**
     * The socket can carry another request only when both the client request and the reply asked
     * for keep-alive.
     */
    public final boolean isReady() {
        if (request != null && request.isKeepAlive() && response != null && response.isKeepAlive()) {
            return true;
        }

        return false;
    }

    /**
     * Returns a FormArguments whose keys and values are URL-decoded and trimmed. A part that fails
     * to decode is kept raw. A null or empty query gives an empty map.
     */
    private static FormArguments parseQuery(String query) {
        FormArguments map = new FormArguments(0);
        if (query != null && query.length() > 0) {
            FormArguments cfg;
            (cfg = new FormArguments(0)).parse(query);

            for (Map.Entry entry : (Set<Map.Entry>) (Set) cfg.getEntries().entrySet()) {
                String key;
                if ((key = (String) entry.getKey()) != null) {
                    try {
                        key = URLDecoder.decode(key, "UTF-8").trim();
                    } catch (Exception ex) {
                    }
                }

                String value;
                if ((value = (String) entry.getValue()) != null) {
                    try {
                        value = URLDecoder.decode(value, "UTF-8").trim();
                    } catch (Exception ex) {
                    }
                }

                map.setParam(key, value);
            }
        }

        return map;
    }

    /**
     * Returns true when it has answered the request itself, and false when process should go on,
     * possibly with request, url and fetch replaced. It answers only for the proxy's full domain,
     * the short domain when confirmExit is set, or any URL whose file path ends with
     * config.appPath. A non-null HtmlUtil.override turns all of this off.
     */
    private boolean routeRequest() {
        if (HtmlUtil.override != null) {
            return false;
        } else {
            String s1;
            // s1 is the home link placed on error and link pages: a fixed HTTPS address for
            // protocol 1, otherwise the proxy's own address.
            if (request.url.isProtocol(1)) {
                s1 = "https://proxy-home.example/";
            } else {
                StringBuilder sb = new StringBuilder(30).append("http://");
                config.appendAddress(sb);
                s1 = sb.append('/').toString();
            }

            // requests to the proxy's own host get the domain overview instead of the search page
            boolean ownHost = false;
            if (url.isHost(config.fullDomain)) {
                ownHost = true;
            } else if (config.confirmExit && config.shortDomain.equals(url.host)) {
                ownHost = true;
            } else if (!url.getFilePath().endsWith(config.appPath)) {
                return false;
            }

            String path;
            if (request.isMethod(3)) {
                response = new HttpResponse(200);
                response.addConnection(request.connectionValue());
                response.setContentType("text/html", null);
                String lastModified = response.formatDate(System.currentTimeMillis());
                response.addHeader("Expires", lastModified);
                response.addHeader("Pragma", "no-cache");
                response.addHeader("Cache-Control", "no-cache");
                sendHeaders();
            } else if (fetch.isInternal()
                    && (path = url.getPath()).startsWith("/WebAssistant/history/")) {
                // 22 is the length of "/WebAssistant/history/". For example,
                // "/WebAssistant/history/a.html" is redirected to "/history/a.html" on the proxy's
                // address.
                path = path.substring(22);
                StringBuilder sb = new StringBuilder(200).append("http://");
                config.appendAddress(sb);
                sendRedirect(sb.append("/history/").append(path));
            } else {
                FormArguments query = parseQuery(path = url.getQuery());

                int fileIndex;
                if (query.has("mark") && query.has("file")) {
                    // "mark=x&file=<url>": at least 6 characters must come before "&file=". For
                    // "mark=a+b&file=…" fileIndex is 8, the terms become ["a","b"], and url is
                    // re-parsed from the text after "&file=". Returning false lets process serve
                    // that page with highlighting. A shorter prefix falls through to the search
                    // page.
                    if ((fileIndex = path.indexOf("&file=")) >= 6) {
                        query.getEntries().clear();
                        query.parse(path.substring(0, fileIndex));
                        String luckySplit;
                        if (FeatureFlags.fullVersion) {
                            luckySplit = query.getString("mark", null);
                            try {
                                luckySplit = URLDecoder.decode(luckySplit, "UTF-8");
                            } catch (Exception ex) {
                            }

                            markedTerms = luckySplit != null ? luckySplit.replace('+', ' ').toLowerCase().split(" ") : null;
                        } else {
                            markedTerms = null;
                        }

                        url.parseWithSuffix(path.substring(fileIndex + 6));
                        fetch.setLocalName((String) null);
                        return false;
                    }
                } else if (query.has("pointer") && query.has("file")
                        && (fileIndex = path.indexOf("&file=")) >= 9) {
                    query.getEntries().clear();
                    query.parse(path.substring(0, fileIndex));

                    int id;
                    if ((id = query.getInt("pointer", -1)) != -1) {
                        path = path.substring(fileIndex + 6);

                        try {
                            path = URLDecoder.decode(path, "UTF-8");
                        } catch (Exception ex) {
                        }

                        byte reportType = -1;

                        if (path.startsWith("history/")) {
                            reportType = (byte) 0;
                        } else if (path.startsWith("mirror/")) {
                            reportType = (byte) 1;
                        } else if (path.startsWith("update/")) {
                            reportType = (byte) 2;
                        }

                        if (reportType != -1) {
                            // In the restricted build, each report type gets its own error page,
                            // and nothing is read.
                            if (FeatureFlags.restricted) {
                                sendHtmlPage(reportType == 0 ? HtmlUtil.buildErrorPage(411, LocalizedLabels.history, LocalizedLabels.historyHint, 392, s1) :
                                        reportType == 1 ? HtmlUtil.buildErrorPage(293, LocalizedLabels.mirror, null, 391, s1) :
                                                HtmlUtil.buildErrorPage(155, LocalizedLabels.update, null, 390, s1));
                                return true;
                            }

                            File report = null;

                            if (reportType == 0) {
                                if (path.equals("history/offline")) {
                                    report = ProxyLogger.offlineWorkFile;
                                } else {
                                    if (path.equals("history/online")) {
                                        report = ProxyLogger.onlineLogFile;
                                    }
                                }
                            }

                            // Other report names resolve under reportDir/report, and isInsideDir
                            // rejects any name whose canonical path leaves that folder, such as
                            // one containing "../".
                            if (report == null) {
                                report = new File(config.reportDir, "report/".concat(path));
                                if (!isInsideDir(new File(config.reportDir, "report"), report)) {
                                    report = null;
                                }
                            }

                            if (report != null) {
                                try {
                                    // Entry id is read from the report. When found, request, url
                                    // and fetch are replaced and false is returned, so process
                                    // repeats the archived request. A missing entry gets a link
                                    // page. Read failures fall through to the search page.
                                    if ((request = (new ArchiveScanner()).read(report, id)) == null) {
                                        sendHtmlPage(reportType == 0 ? HtmlUtil.buildLinkPage(Messages.get(411), LocalizedLabels.history, LocalizedLabels.historyHint, s1) :
                                                reportType == 1 ? HtmlUtil.buildLinkPage(Messages.get(293), LocalizedLabels.mirror, null, s1) :
                                                        HtmlUtil.buildLinkPage(Messages.get(155), LocalizedLabels.update, null, s1));
                                        return true;
                                    }

                                    url = request.url;
                                    fetch = new FetchRequest(url, settings.directories, settings.pacScripts,
                                            settings.proxyRules, settings.ruleMode, settings.ruleGroups);
                                    return false;
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }

                // Resolving and mapping are needed only for fetch.directory, the stored folder
                // searched below. The result of isExcluded is not used.
                fetch.resolve();

                fetch.isExcluded();

                fetch.mapToFile();
                FetchRequest current = this.fetch;
                String ts = new StringBuilder(150).append(current.directory).toString();
                DomainIndexPage pages = new DomainIndexPage(this);
                String requestLanguage = takeParam(query, "html");
                String sp;
                if (FeatureFlags.searchEnabled && "index".equals(requestLanguage)) {
                    StringBuilder urlBuilder = new StringBuilder(200);
                    this.url.buildPathOnly(urlBuilder);
                    sp = pages.findFile(urlBuilder.toString(), ts);
                    if (sp != null) {
                        sendRedirect(sp);
                        return true;
                    }
                }

                // A "dir" parameter gets a GIF image back. Which one is chosen by whether a file
                // exists in that folder and whether search is enabled.
                if (query.has("dir")) {
                    sendBody(Gifs.images[FeatureFlags.searchEnabled && pages.hasFile(ts) ? 15 : 14], "image/gif");
                    return true;
                }

                String frontier = takeParam(query, "domain");
                String d1;
                // A non-blank "d" overrides "domain". If that folder has exactly one subfolder,
                // the client is redirected straight into it plus appPath.
                if ((d1 = takeParam(query, "d")) != null) {
                    if ((d1 = d1.trim()).length() > 0) {
                        frontier = d1;
                        if ((d1 = pages.findSoleSubfolder(frontier)) != null) {
                            frontier = new PathJoiner().join(frontier, d1);
                            sendRedirect(new StringBuilder(100).append(frontier).append('/')
                                    .append(config.appPath));
                            return true;
                        }
                    }
                }

                query.removeParam("q2");
                query.removeParam("archiv");

                String q1 = takeParam(query, "q");
                String q;
                // After takeParam has removed html, domain, d and q, and q2 and archiv are
                // dropped, a single remaining parameter without a value is the search text. For
                // example, "?hello" searches "hello", and "?q=hi" falls back to q1.
                if (query.size() == 1) {
                    Map.Entry qe;
                    if ((qe = (Map.Entry) query.getEntries().entrySet().iterator().next()).getValue() == null) {
                        if ((q = ((String) qe.getKey()).trim()).isEmpty()) {
                            q = null;
                        }
                    } else {
                        q = null;
                    }
                } else {
                    q = null;
                }

                if (q == null && q1 != null) {
                    if ((q = q1.trim()).isEmpty()) {
                        q = null;
                    }
                }

                if (q != null) {
                    try {
                        q = URLDecoder.decode(q, "UTF-8");
                    } catch (Exception ex) {
                        ;
                    }
                }

                String html;
                if (ownHost) {
                    Set langSelect = pages.listAllDomains();
                    // Without a query and with more domains than config.maxConnections, the domain
                    // page opens filtered by config.themeName.
                    if (q == null && langSelect.size() > config.maxConnections) {
                        q = config.themeName;
                    }

                    html = pages.renderDomainPage(q, frontier, langSelect);
                } else {
                    html = pages.renderSearchPage(q, ts, query);
                    response = new HttpResponse(200);
                    response.setContentType("text/html", "UTF-8");
                    response.addConnection(request != null ? request.connectionValue() : "close");
                    response.addContentLength(html.length());
                }

                sendHtml(html);
            }

            return true;
        }
    }

    /**
     * The separator is appended so a sibling such as "/r/report2" is not taken as inside
     * "/r/report". Canonical paths resolve ".." and links first. Failing to resolve counts as
     * outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Reads and removes a parameter, returning its trimmed value, or null when it is absent or
     * blank.
     */
    private static String takeParam(FormArguments cfg, String name) {
        String val;
        if ((val = cfg.getString(name, null)) != null) {
            if ((val = val.trim()).isEmpty()) {
                val = null;
            }

            cfg.removeParam(name);
        }

        return val;
    }

    /**
     * Sends a bodiless 302. It needs a parsed request, because the connection value is copied from
     * it.
     */
    final void sendRedirect(Object url) {
        response = new HttpResponse(302);
        response.addHeader("Location", url);
        response.addConnection(request.connectionValue());
        response.addContentLength(0);
        sendHeaders();
    }

    /**
     * Forwards a server redirect after resolveLocation, with an empty body. Any server body is
     * read and discarded for text, or released otherwise, and Content-Length is set to 0. A null
     * location gets a 404 with the connection closed.
     */
    private void serveRedirect()
            throws IOException {
        if (resolveLocation() == null) {
            request.setConnection("close");
            sendNotFoundPage();
            return;
        }

        int contentSize;
        if (response.hasHeaderValue("Transfer-Encoding", "chunked")) {
            if (response.contentTypeStartsWith("text/")) {
                response.removeHeader("Transfer-Encoding");
                serverConnection.retrieveText();
                response.setContentLength(0);
            } else {
                serverConnection.release();
            }
        } else if ((contentSize = response.getContentLength()) > 0) {
            if (response.contentTypeStartsWith("text/")) {
                serverConnection.retrieveText();
                response.setContentLength(0);
            } else {
                serverConnection.release();
            }
        } else {
            if (contentSize != 0) {
                response.setContentLength(0);
            }
        }

        sendHeaders();
    }

    /**
     * The unavailable page is a 404. When the request qualifies for offline history (always, or
     * form posts with a body, or form gets with a query, per config), the page omits details, and
     * while offline the request is logged for later.
     */
    private void sendUnavailable() {
        if (config.verbose) {
            logMessage(Messages.get(1101), new StringBuilder(200).append(" > ").append(fetch.key).toString());
        }

        boolean addToBlacklist = false;

        if (config.historyOffline || config.historyOfflineFormPost && url.getContent() != null
                || config.historyOfflineFormGet && url.getQuery() != null) {
            addToBlacklist = true;
        }

        sendNotFound(Messages.get(421), !addToBlacklist);
        if (addToBlacklist && isOffline()) {
            ProxyLogger.instance.logOfflineRequest(request);
        }
    }

    /**
     * A configured page replaces the generated one. The last flag controls whether the generated
     * page includes details.
     */
    private void sendNotFound(String remFile, boolean withDetails) {
        sendStatus(404, HtmlUtil.unavailablePage != null ? HtmlUtil.unavailablePage
                : HtmlUtil.buildNotFoundPage(remFile, fetch, !settings.manualMode, withDetails));
    }

    /**
     * Authentication failures close the connection after the 407 page.
     */
    public final void sendAuthRequired(Exception error) {
        if (config.verbose) {
            logError(Messages.get(84), error);
        }

        request.setConnection("close");
        sendStatus(407, HtmlUtil.proxyAuthPage != null ? HtmlUtil.proxyAuthPage
                : HtmlUtil.buildProtocolPage(fetch, error.getMessage()));

        if (config.historyFileNotFound) {
            ProxyLogger.instance.writeResponse(this);
        }
    }

    private void sendNotFoundFor(Exception error) {
        if (config.verbose) {
            logError(Messages.get(1082), error);
        }

        sendStatus(404, HtmlUtil.serverErrorPage != null ? HtmlUtil.serverErrorPage
                : HtmlUtil.buildDetailsPage(fetch, error.getMessage()));

        if (config.historyFileNotFound) {
            ProxyLogger.instance.writeResponse(this);
        }
    }

    /**
     * Answers a headers-only request. A response from prepareResponse is sent as is; otherwise a
     * 200 is made up with the stored file's length and timestamp as Expires, or the current time
     * if nothing is stored.
     */
    private void sendHeadersOnly() {
        long modified;

        if (response == null) {
            response = new HttpResponse(200);

            if (fetch.cached) {
                modified = fetch.cacheFile.lastModified();
                response.addContentLength((int) fetch.cacheFile.length());
            } else {
                modified = System.currentTimeMillis();
            }

            String lastModified;
            lastModified = response.formatDate(modified);
            response.addHeader("Expires", lastModified);
            response.addHeader("Pragma", "no-cache");
            response.addHeader("Cache-Control", "no-cache");
        }

        sendHeaders();
    }

    /**
     * The not-found page is a 404, with the warning written only in verbose mode.
     */
    private void sendNotFoundPage() {
        if (config.verbose) {
            StringBuilder sb = newLogLine(300).append(Messages.get(1100));
            url.buildAuthority(sb);
            sb.append(" > ").append(url);
            if (log == null) {
                log = Logger.instance;
            }
            log.warn(sb.append('\n').toString());
        }

        sendStatus(404, HtmlUtil.notFoundPage != null ? HtmlUtil.notFoundPage
                : HtmlUtil.buildPropertiesPage(fetch, persistent));
    }

    /**
     * Polls once per second while another handler holds the key. After 31 sleeps with 30 failed
     * retries, it releases the key and goes on anyway. checkCache then runs again, since the other
     * handler may have stored the file in the meantime.
     */
    private void waitForLock() {
        String key;
        key = fetch.key;
        TransferTracker locks;
        if (!(locks = config.rules).reserve(key)) {
            int i = 0;

            while (true) {
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                }

                if (++i > 30) {
                    locks.release(fetch, null);
                    break;
                }

                if (locks.reserve(key)) {
                    break;
                }
            }

            fetch.checkCache();
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
