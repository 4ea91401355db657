package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One request for one URL and the work on it that the proxy (RequestHandler), the prefetcher
 * (PageDownloader) and the report reload (ReportPage) share: the surf set's cache file, the
 * connection to the server, the cached copy, storing, prefetching and logging.
 * <p>
 * fetchFlags: 0 served from the cache, 1 cache confirmed by the server, 3 cache replaced; 4 and 8
 * are added when the body went to the client without and with storing it.
 */
public abstract class ProxyResult {
    /** Requests handled since start or the last reset. */
    public static int count;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss\t", Locale.ENGLISH);

    /** 1 proxy request, 2 prefetch, 3 report reload. */
    protected int handlerType;
    protected int fetchFlags;
    public HttpRequest request;
    public Url url;
    public FetchRequest fetch;
    public HttpResponse response;
    /** The surf set the request runs under. */
    public Profile settings;
    public final Config2 config = Config2.instance;
    /** The cached copy being served. */
    public final CacheTracker cacheEntry = new CacheTracker();
    /** The connection to the server, kept for the next request. */
    public FtpConnection serverConnection;
    protected PageRewriter rewriter;
    protected Logger log;
    /** The main window, when there is one. */
    protected final AppWindow window;
    /** Where prefetch and report log lines go. */
    protected PrintWriter logger = new PrintWriter(System.out) {
        @Override
        public void write(String text) {
            Logger main = Logger.instance;
            if (main != null) {
                main.info(text);
            } else {
                super.write(text);
                flush();
            }
        }
    };
    /** Page marks wanted for the page served. */
    protected boolean toolbar;

    protected int fetchCount;
    protected CacheWriter cacheWriter;
    /** Moves a finished transfer into the cache. */
    protected final CacheTracker cacheStore = new CacheTracker();
    protected final TaskQueue taskQueue = TaskQueue.instance;
    private int maxDepth;
    private boolean keepConnection = true;

    protected ProxyResult(Profile settings) {
        this.settings = settings;
        this.window = Logger.instance;
    }

    /**
     * The surf set is in offline mode: pages come from the cache only.
     */
    public final boolean isOffline() {
        return !this.settings.manualMode;
    }

    /**
     * Opens the cached copy, when there is one, as the response; toolbar asks for page marks.
     */
    protected final void prepareToolbar(boolean toolbar) {
        this.toolbar = toolbar;
        if (this.fetch.cached) {
            try {
                this.response = this.cacheEntry.lookup(this.fetch.cacheFile, this.request.connectionValue());
            } catch (IOException e) {
                this.fetch.cached = false;
                this.response = null;
            }
        }
    }

    /**
     * Sends the request to the server, directly or through the surf set's upstream proxy or PAC
     * script, and reads the response head into response. A connection for the same kind of
     * server is reused.
     */
    protected final void openConnection() throws IOException, AuthenticationException {
        Profile s = this.settings;
        Url target = this.request.url;
        ProxyEndpoint proxy;
        ProxyScriptEvaluator pac;
        if (s.forceReload && (pac = s.compilePac()) != null) {
            proxy = pac.findProxy(target);
        } else {
            proxy = target.isProtocol(0) ? (s.httpEnabled ? s.httpEndpoint : null)
                    : target.isProtocol(1) ? (s.httpsEnabled ? s.httpsEndpoint : null)
                    : target.isProtocol(2) ? (s.ftpEnabled ? s.ftpEndpoint : null) : null;
        }
        int type = target.isProtocol(1) ? (proxy != null ? 10 : 1) : target.isProtocol(2) && proxy == null ? 2 : 0;
        FtpConnection c = this.serverConnection;
        if (c != null && (!c.isSupported(type) || c instanceof DirectFtpClient != (type == 0)
                || type == 10 && c instanceof ProxyTunnelConnection != (SslConnection.sslSocketFactory != null))) {
            c.disconnect();
            c = null;
        }
        if (c == null) {
            switch (type) {
                case 1:
                    c = SslConnection.sslSocketFactory != null ? new SslConnection() : new DefaultSslConnection();
                    break;
                case 10:
                    c = SslConnection.sslSocketFactory != null ? new ProxyTunnelConnection() : new TunnelSslConnection();
                    break;
                case 2:
                    c = new FtpClient();
                    break;
                default:
                    c = new DirectFtpClient();
            }
            this.serverConnection = c;
        }
        if (this.fetch != null && this.fetch.hasCharset()) {
            this.fetch.cacheFile.getParentFile().mkdirs();
            this.cacheStore.track(this.fetch.getTempFile());
        }
        try {
            this.response = c.execute(proxy, this.request, s);
        } catch (Exception e) {
            if (!(e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException)) {
                throw e;
            }
            c.disconnect();
            throw new ServerException(e.getMessage(), true, null);
        }
        if (this.response == null) {
            throw new ServerException(target.host, true, null);
        }
    }

    /**
     * The cached copy is as good as the server's: it is marked fresh again.
     */
    protected final void useCachedFile(File file) {
        try {
            file.setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    /**
     * Puts the body just received in place of the cache file.
     */
    protected final void storeResponse() {
        if (this.fetch != null && this.fetch.cacheFile != null) {
            this.cacheStore.store(this.fetch.cacheFile.getPath());
        }
    }

    /**
     * Makes the Location of a redirect absolute against the URL; null without one.
     */
    protected final String resolveLocation() {
        String location;
        if (this.response == null || (location = this.response.getHeader("Location")) == null) {
            return null;
        }
        try {
            location = new URI(this.url.getSpec()).resolve(location.trim()).toString();
        } catch (Exception e) {
            return null;
        }
        this.response.setHeader("Location", location);
        return location;
    }

    /**
     * Queues the links of the page just served for prefetching, depth levels deep, as far as the
     * surf set's prefetch settings allow (links followed: 0 same host, 1 same domain, 2 same site,
     * 3 all).
     */
    protected final void prefetchLinks(int depth) {
        if (depth <= 0 || this.rewriter == null || isOffline()) {
            return;
        }
        Profile s = this.settings;
        List<FetchRequest> links = new ArrayList<FetchRequest>();
        for (String link : this.rewriter.links) {
            Url u;
            try {
                u = new Url(link);
            } catch (Exception e) {
                continue;
            }
            if (u.protocolType < 0 || u.protocolType > 2 || !follows(s.socksPort, u)) {
                continue;
            }
            FetchRequest f = new FetchRequest(u, s.directories, s.pacScripts, s.proxyRules, s.ruleMode, s.ruleGroups);
            f.resolve();
            if (!f.isExcluded()) {
                f.mapToFile();
                f.checkCache();
                if (!f.cached && f.hasCharset()) {
                    links.add(f);
                }
            }
        }
        if (!links.isEmpty()) {
            this.taskQueue.enqueue(links, this.url.spec, s, depth, true);
            this.taskQueue.dispatch(0);
        }
    }

    private boolean follows(int mode, Url link) {
        switch (mode) {
            case 0:
                return link.isHost(this.url.host);
            case 1:
                return link.matchesDomain(this.url.domain, this.url.getTld());
            case 2:
                return link.host.equals(this.url.host) && link.getPath().startsWith(this.url.getPath());
            default:
                return true;
        }
    }

    /**
     * Ends the request: closes the cached copy and drops an unfinished transfer.
     */
    protected final void finish() {
        this.cacheEntry.release();
        this.cacheStore.discard();
    }

    // --- prefetch (PageDownloader) ---

    /**
     * Fetches the URL into the transfer file of its cache file (when the surf set stores it); an
     * earlier transfer not stored is dropped.
     */
    protected final void transfer() throws IOException, AuthenticationException {
        this.cacheStore.discard();
        openConnection();
        if (this.response.hasStatusCode(200) && this.fetch.hasCharset()) {
            this.serverConnection.download(this.fetch.getTempFile());
        } else if (!this.response.hasStatusCode(304)) {
            this.serverConnection.disconnect();
        }
    }

    /**
     * Links found on the page just written are queued this many levels deep.
     */
    protected final void setMaxDepth(int depth) {
        this.maxDepth = depth;
    }

    protected final void setPersistent(boolean keep) {
        this.keepConnection = keep;
    }

    /**
     * Queues the links found on the page (see setMaxDepth) and closes what the fetch opened.
     */
    protected final void finishFetch() {
        if (this.cacheWriter != null && this.maxDepth > 0 && !this.cacheWriter.pendingTasks.isEmpty()) {
            this.taskQueue.enqueue(new ArrayList<Object>(this.cacheWriter.pendingTasks), this.url.spec, this.settings, this.maxDepth, true);
            this.taskQueue.dispatch(0);
        }
        if (this.cacheWriter != null) {
            this.cacheWriter.pendingTasks.clear();
        }
        this.maxDepth = 0;
        if (!this.keepConnection && this.serverConnection != null) {
            this.serverConnection.disconnect();
        }
        this.cacheEntry.release();
        this.cacheStore.release();
    }

    protected final void logResponse() {
        logMessage("", new StringBuilder(10).append(" (").append(this.response.statusCode).append(')').toString());
    }

    // --- logging ---

    /**
     * A log line started with the time.
     */
    public final StringBuilder newLogLine(int capacity) {
        StringBuilder sb = new StringBuilder(capacity);
        synchronized (TIME) {
            sb.append(TIME.format(new Date()));
        }
        return sb;
    }

    /**
     * Logs the message, the URL and the detail.
     */
    public final void logMessage(String message, String detail) {
        StringBuilder sb = newLogLine(200);
        if (message != null) {
            sb.append(message);
        }
        sb.append(this.url);
        if (detail != null) {
            sb.append(detail);
        }
        writeLog(sb);
    }

    public final void logError(String message, Exception error) {
        StringBuilder sb = newLogLine(200);
        if (message != null) {
            sb.append(message);
        }
        sb.append(this.url).append(' ').append(error);
        writeLog(sb);
        if (this.config.printStack && error != null) {
            error.printStackTrace();
        }
    }

    public void writeLog(StringBuilder sb) {
        log(sb);
    }

    protected void log(StringBuilder sb) {
        this.logger.write(sb.append('\n').toString());
    }
}
