package unnamed;

import static unnamed.OptionsFixture.edt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/**
 * The mirror tests' small web site on 127.0.0.1 (pages over three levels, a style sheet with a
 * url(...), images and a link out of the site), their data folder and surf set, and Swing helpers.
 */
final class MirrorSite {
    static final Map<String, String> PAGES = Map.of(
            "/index.html", "<html><head><title>Start</title><link rel='stylesheet' href='style.css'></head><body>"
                    + "<img src='img.png'><a href='a.html'>A</a> <a href='http://other.invalid/out.html'>out</a></body></html>",
            "/a.html", "<html><body><a href='b.html'>B</a></body></html>",
            "/b.html", "<html><body>end</body></html>",
            "/style.css", "body { background: url(bg.png) }");
    /** The paths asked for, in order. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static HttpServer server;
    static File data;
    static Profile surfSet;

    private MirrorSite() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            requests.add(path);
            final String page = PAGES.get(path);
            final byte[] body = page != null ? page.getBytes(StandardCharsets.UTF_8) : path.endsWith(".png") ? new byte[] { (byte) 0x89, 'P', 'N', 'G' } : null;
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".css") ? "text/css" : "text/html");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        data = Files.createTempDirectory("mirror").toFile();
        Config2.instance.reportDir = data;
        Config2.instance.baseDir = data;
        Config2.instance.silent = true;
        surfSet = Config2.instance.output.addProfile(null, "Mirror Test");
        surfSet.directories = new File[] { new File(data, "CacheArchive") };
    }

    static String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The file of the cache archive that holds the page. */
    static File cached(final String path) {
        final FetchRequest request = new FetchRequest(new Url(url(path)), surfSet.directories, null, null, 1, null);
        request.resolve();
        request.mapToFile();
        return request.cacheFile;
    }

    /** A mirror set of the site, saved as the tool reads it. */
    static MirrorConfig set(final String name, final int link) {
        final MirrorConfig set = new MirrorConfig();
        set.name = name;
        set.profileName = surfSet.name;
        set.urls = new String[] { url("/index.html") };
        set.link = link;
        set.reportName = name + "-report";
        return set;
    }

    static Arguments args(final String set, final boolean start) {
        final Arguments args = new Arguments();
        args.setParam("select", set);
        if (start) {
            args.setParam("start", "");
        }
        return args;
    }

    static void waitFor(final BooleanSupplier condition) throws Exception {
        OptionsFixture.waitFor(300, condition);
    }

    /** Opens the mirror tool with a window owner, so closing it does not end the JVM. */
    static MirrorPanel open(final Arguments args) throws Exception {
        return edt(() -> new MirrorPanel(new AppWindow() {}, args));
    }

    /** The first component of the type in the container whose text is the given one (any when null). */
    static <T extends Component> T find(final Container root, final Class<T> type, final String text) {
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(final Component c) {
        return c instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) c).getText() : null;
    }

    static void closeWindows() throws Exception {
        edt(() -> {
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }
}
