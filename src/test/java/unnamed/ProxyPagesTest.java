package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pages the proxy serves itself, asked for as a browser asks the running listener.
 */
class ProxyPagesTest {
    @TempDir
    static File tmp;
    static int port;
    static Profile surf;
    static File archive;

    @BeforeAll
    static void startProxy() throws Exception {
        Messages.texts = TextLoader.load(ProxyPagesTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        port = start(tmp);
    }

    /**
     * The listener as the program starts it, on a free port of 127.0.0.1, with one offline surf set
     * over an empty cache archive; the application folder holds the documentation.
     */
    static int start(final File dir) throws Exception {
        final Config2 c = Config2.instance;
        c.setLanguage(0);
        c.reportDir = new File(dir, "data");
        c.baseDir = c.reportDir;
        c.cacheFile = new File(dir, "app");
        c.cacheFile.mkdirs();
        archive = new File(dir, "archive");
        archive.mkdirs();
        new AppIcons();
        c.output.clearProfiles();
        surf = c.output.addProfile(null, "Test");
        surf.directories = new File[] {archive};
        surf.manualMode = false;
        c.host2 = surf;
        final int p;
        try (ServerSocket s = new ServerSocket(0)) {
            p = s.getLocalPort();
        }
        c.host = "127.0.0.1";
        c.port = p;
        final ListenerThread listener = new ListenerThread("127.0.0.1", p);
        listener.setDaemon(true);
        listener.start();
        return p;
    }

    /** The whole answer (status line, headers, body) to one request line. */
    static String ask(final int port, final String requestLine) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write((requestLine + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            final InputStream in = s.getInputStream();
            final ByteArrayOutputStream all = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                all.write(buf, 0, n);
            }
            return all.toString(StandardCharsets.UTF_8);
        }
    }

    static String get(final String target) throws Exception {
        return ask(port, "GET " + target + " HTTP/1.0");
    }

    static int status(final String answer) {
        return Integer.parseInt(answer.substring(answer.indexOf(' ') + 1, answer.indexOf(' ') + 4));
    }

    @Test
    void startPageVersionAndHelp() throws Exception {
        final String start = get("/");
        assertEquals(200, status(start));
        assertTrue(start.contains("<footer>") && start.contains("href='/config'"), start);
        assertTrue(start.contains(Messages.get(53)) && start.contains(FeatureFlags.productName), start);
        assertTrue(get("/?version").contains("2019/460"));
        assertTrue(get("/?help").contains("-workdir"));
    }

    @Test
    void exitAnswersThenEndsTheProgram() throws Exception {
        final Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                classPath(), ProxyPagesTest.class.getName() + "$Child", tmp.getPath() + "/child")
                .redirectErrorStream(true).start();
        final int childPort = Integer.parseInt(new String(child.getInputStream().readNBytes(5), StandardCharsets.US_ASCII).trim());
        assertTrue(ask(childPort, "GET /?exit HTTP/1.0").contains("Exit"));
        assertTrue(child.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
    }

    /** The classpath of this JVM, with the entries of a class loader the test runner made. */
    static String classPath() throws Exception {
        final StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (ProxyPagesTest.class.getClassLoader() instanceof URLClassLoader) {
            for (final URL u : ((URLClassLoader) ProxyPagesTest.class.getClassLoader()).getURLs()) {
                cp.append(File.pathSeparator).append(new File(u.toURI()));
            }
        }
        return cp.toString();
    }

    /** A program with only the proxy running; prints its port. */
    static final class Child {
        public static void main(final String[] args) throws Exception {
            Messages.texts = TextLoader.load(Child.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
            System.out.printf("%5d", start(new File(args[0])));
            System.out.flush();
            Thread.sleep(60000);
            System.exit(3);
        }
    }

    @Test
    void stylesIconsSearchPluginAndProxyScript() throws Exception {
        Config2.instance.fontSize = 17;
        final String print = get("/4.css");
        assertTrue(print.contains("text/css") && print.contains("footer{"), print);
        assertTrue(get("/6.css").contains("font-size:17px"));
        assertTrue(get("/lsr.css").contains("tr.g{"));
        assertFalse(get("/ls.css").contains("tr.g{"));
        assertTrue(get("/16.png").contains("image/png"));
        assertEquals(302, status(get("/99.png")));
        assertTrue(get("/favicon.ico").contains("image/vnd.microsoft.icon"));
        assertTrue(get("/2.css").contains(".navigationScreen{display:none}"));
        assertTrue(get("/searchPlugin.xml").contains("template='http://127.0.0.1:" + port + "/search/?q={searchTerms}*'"));
        assertTrue(get("/proxy.pac").contains("return 'PROXY 127.0.0.1:" + port + "';"));
    }

    @Test
    void browserSetUpHelpDocumentationAndBookmarks() throws Exception {
        final String firefox = get("/httpProxyConfiguration/Firefox");
        assertTrue(firefox.contains("/en/FirefoxProxyConfiguration.html") && firefox.contains("checkBrowser"), firefox);
        // the certificate page in the language of the page
        assertTrue(get("/httpsProxyConfiguration/Browser").contains("/en/ProtocolHttps.html"));
        assertTrue(get("/httpProxyConfiguration/").contains("href='SafariDialUpOffline'"));
        assertTrue(get("/httpsProxyConfiguration/Nobody").contains("Location: /httpProxyConfiguration/"));

        final File doc = new File(Config2.instance.cacheFile, "documentation/en/Help.html");
        doc.getParentFile().mkdirs();
        Files.writeString(doc.toPath(), "<html><head><title>Help</title></head><body>see http://127.0.0.1:8080/</body></html>");
        final String help = get("/documentation/en/Help.html");
        assertTrue(help.contains("see http://127.0.0.1:" + port + "/"), help);
        // to the product site (https in the Professional edition)
        assertTrue(get("/documentation/en/Missing.html").contains("://www.product.example/en/"));

        Files.writeString(new File(Config2.instance.cacheFile, "mark.html").toPath(), "<p>bookmarks</p>");
        assertTrue(get("/bookmark/mark.html").contains("<p>bookmarks</p>"));
    }

    @Test
    void errorAndInformationPages() throws Exception {
        final String missing = get("http://site.invalid/missing.html");
        assertEquals(404, status(missing));
        assertTrue(missing.contains(Messages.get(421)) && missing.contains(Messages.get(413)), missing);

        final String unknownMethod = ask(port, "FETCH http://site.invalid/ HTTP/1.0");
        assertEquals(501, status(unknownMethod));
        assertTrue(unknownMethod.contains(Messages.get(1102)));

        surf.pacEnabled = true;
        surf.pacScripts = new AdvertisingRule[] {new AdvertisingRule("*.ads.*")};
        try {
            final String blocked = get("http://www.ads.invalid/banner.gif");
            assertEquals(404, status(blocked));
            assertTrue(blocked.contains(Messages.get(886)) && blocked.contains(Messages.get(422)), blocked);
        } finally {
            surf.setPacEnabled(false);
        }

        // an upstream proxy that refuses the surf set's login
        try (ServerSocket upstream = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            final Thread refuse = new Thread(() -> {
                try (Socket s = upstream.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.0 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"x\"\r\n"
                            + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            refuse.setDaemon(true);
            refuse.start();
            surf.manualMode = true;
            surf.setEndpoint(0, true, "127.0.0.1", upstream.getLocalPort(), true, "user", "wrong", false, null, null, null, null);
            final String login = get("http://site.invalid/login.html");
            assertEquals(407, status(login));
            assertTrue(login.contains(Messages.get(84)), login);
        } finally {
            surf.setEndpoint(0, false, "", 80, false, null, null, false, null, null, null, null);
            surf.manualMode = false;
        }

        FeatureFlags.disabled = true;
        try {
            assertTrue(get("/history/").contains(Messages.get(392)));
        } finally {
            FeatureFlags.disabled = false;
        }

        Config2.instance.accessMode = 1;
        try {
            final String refused = get("/");
            assertEquals(403, status(refused));
            assertTrue(refused.contains(Messages.get(434)));
        } finally {
            Config2.instance.accessMode = 0;
        }
    }

    @Test
    void settingsFormScriptObjectSurfSetsAndUpdateConfirmation() throws Exception {
        final String form = get("/config");
        assertTrue(form.contains("<form action='/config'") && form.contains("name='isOnline'"), form);
        assertTrue(get("/firefox").contains("isOffline:" + !surf.manualMode));

        final File old = new File(tmp, "old");
        surf.pendingDirectories = new File[] {old};
        get("/config?update");
        assertEquals(old, surf.directories[0]);
        surf.directories = new File[] {archive};

        Files.writeString(new File(archive, "a.html").toPath(), "a");
        final String sets = get("/surfSet");
        assertTrue(sets.contains("Surf-Set: <b>Test</b>") && sets.contains(archive + "</th><td>1</td>"), sets);
    }

    @Test
    void htmlValidatorFetchesThePageAndShowsItsSource() throws Exception {
        final HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/page.html", exchange -> {
            final byte[] body = "<html><body><p>checked here</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        try {
            final String page = get("/htmlValidator.html?url=http://127.0.0.1:" + site.getAddress().getPort() + "/page.html");
            assertEquals(200, status(page));
            assertTrue(page.contains(Messages.get(430)) && page.contains("checked here"), page);
            assertTrue(get("/htmlValidator.html").contains(Messages.get(429)));
        } finally {
            site.stop(0);
        }
    }

    @Test
    void configAppliesValuesIgnoresBadOnesAndRedirects() throws Exception {
        final long ttl = surf.ttlPrimary;
        final String table = get("/?isOnline=yes&htmlReloadTime=often&noSuchKey=1");
        assertEquals(200, status(table));
        assertTrue(surf.manualMode, "a good value is applied");
        assertEquals(ttl, surf.ttlPrimary, "a bad value leaves the setting");
        assertFalse(table.contains("noSuchKey"), "an unknown key is left out");
        // saved: the option file and the file of the current surf set
        assertTrue(new File(OptionStore.configDir, OptionStore.NAME).isFile());
        assertTrue(Files.readString(new File(SurfSetFile.surfSetDir, "Test.surfSet").toPath()).contains("isOnline=yes"));

        final String moved = get("/?isOnline=no&url=http://site.invalid/page.html");
        assertEquals(302, status(moved));
        assertTrue(moved.contains("Location: http://site.invalid/page.html"), moved);
        assertFalse(surf.manualMode);
    }
}
