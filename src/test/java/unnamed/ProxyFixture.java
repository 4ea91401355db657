package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The running proxy (ListenerThread on 127.0.0.1) with one online surf set over an empty cache
 * archive, and a local web server standing in for the web; a raw client asks the proxy.
 */
final class ProxyFixture {
    static final String MODIFIED = "Mon, 01 Jan 2018 10:00:00 GMT";
    static File dir;
    static File archive;
    static Profile surf;
    static int proxyPort;
    static HttpServer web;
    static int webPort;
    static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    static final List<String> conditional = new CopyOnWriteArrayList<>();
    static final AtomicInteger running = new AtomicInteger();
    static final AtomicInteger maxRunning = new AtomicInteger();

    private ProxyFixture() {
    }

    static synchronized void start(final File tmp) throws Exception {
        Messages.texts = TextLoader.load(ProxyFixture.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        dir = tmp;
        final Config2 c = Config2.instance;
        c.reportDir = new File(tmp, "data");
        c.cacheFile = new File(tmp, "app");
        c.cacheFile.mkdirs();
        ProxyLogger.createLogDirectories();
        archive = new File(tmp, "archive");
        archive.mkdirs();
        c.output.clearProfiles();
        surf = c.output.addProfile(null, "Test");
        c.host2 = surf;
        reset();
        c.host = "127.0.0.1";
        c.port = proxyPort = freePort();
        final ListenerThread listener = new ListenerThread("127.0.0.1", proxyPort);
        listener.setDaemon(true);
        listener.start();
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", ProxyFixture::serve);
        web.start();
        webPort = web.getAddress().getPort();
    }

    /** The surf set as a test starts with it: online, storing everything, no prefetch. */
    static void reset() {
        surf.directories = new File[] {archive};
        surf.manualMode = true;
        surf.ruleMode = 1;
        surf.ttl = surf.ttlPrimary = surf.ttlSecondary = 3600000L;
        surf.socksMode = 0;
        surf.localBypass = false;
        surf.pacScripts = null;
        surf.forceReload = false;
        surf.httpEnabled = surf.httpsEnabled = surf.ftpEnabled = false;
        surf.syncEnabled = false;
        Config2.instance.accessMode = 0;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static String web(final String path) {
        return "http://127.0.0.1:" + webPort + path;
    }

    static int hits(final String path) {
        return hits.computeIfAbsent(path, p -> new AtomicInteger()).get();
    }

    /** The local web server: a few pages, a style sheet, chunked, gzip, redirect and slow answers. */
    private static void serve(final HttpExchange x) throws java.io.IOException {
        final String path = x.getRequestURI().getPath();
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        final String since = x.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            conditional.add(path);
        }
        byte[] body;
        String type = "text/html";
        if (path.startsWith("/slow/")) {
            final int now = running.incrementAndGet();
            maxRunning.accumulateAndGet(now, Math::max);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
            running.decrementAndGet();
            body = "slow".getBytes(StandardCharsets.US_ASCII);
        } else if (path.startsWith("/drop/")) {
            // the connection ends without an answer
            x.close();
            return;
        } else if (path.equals("/moved")) {
            x.getResponseHeaders().add("Location", "/page.html");
            x.sendResponseHeaders(301, -1);
            x.close();
            return;
        } else if (path.equals("/style.css")) {
            type = "text/css";
            body = "body{background:url(img.png)}".getBytes(StandardCharsets.US_ASCII);
        } else if (path.equals("/img.png")) {
            type = "image/png";
            body = new byte[] {(byte) 137, 'P', 'N', 'G', 0, 1, 2, 3};
        } else if (path.equals("/chunked.txt")) {
            x.getResponseHeaders().add("Content-Type", "text/plain");
            x.getResponseHeaders().add("Last-Modified", MODIFIED);
            x.sendResponseHeaders(200, 0);
            try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < 50; ++i) {
                    out.write(("line " + i + "\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
            return;
        } else if (path.equals("/gzip.html")) {
            final ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
                gz.write("<html><body>packed page</body></html>".getBytes(StandardCharsets.US_ASCII));
            }
            x.getResponseHeaders().add("Content-Encoding", "gzip");
            body = packed.toByteArray();
        } else if (path.endsWith(".html")) {
            if (MODIFIED.equals(since)) {
                x.getResponseHeaders().add("Last-Modified", MODIFIED);
                x.sendResponseHeaders(304, -1);
                x.close();
                return;
            }
            body = ("<html><head><title>T</title><link rel='stylesheet' href='style.css'></head><body>"
                    + "<a href='linked.html'>linked</a> page " + path + "</body></html>").getBytes(StandardCharsets.US_ASCII);
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.getResponseHeaders().add("Content-Type", type);
        x.getResponseHeaders().add("Last-Modified", MODIFIED);
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the request (request line and headers, no body) to the port; the whole answer. */
    static String ask(final int port, final String request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write((request + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            return readAll(s.getInputStream());
        }
    }

    static String readAll(final InputStream in) throws Exception {
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            all.write(buf, 0, n);
        }
        return all.toString(StandardCharsets.ISO_8859_1);
    }

    /** GET of the URL through the proxy. */
    static String get(final String url) throws Exception {
        return ask(proxyPort, "GET " + url + " HTTP/1.1\r\nHost: " + new Url(url).authority + "\r\nConnection: close");
    }

    static int status(final String answer) {
        return Integer.parseInt(answer.substring(answer.indexOf(' ') + 1, answer.indexOf(' ') + 4));
    }

    static String body(final String answer) {
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    /** The cache file of a URL of the local web server. */
    static File cached(final String url) {
        final FetchRequest f = new FetchRequest(new Url(url), new File[] {archive}, null, null, 1, null);
        f.resolve();
        f.mapToFile();
        return f.cacheFile;
    }

    static boolean waitFor(final java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
