package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.waitFor;

import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The site update tool: the update set with its checks, and a run against a changed local site. */
class UpdateToolTest {

    @TempDir
    static File tmp;

    static ArchiveFixture fx;
    static HttpServer server;
    /** How often the site was asked for each path. */
    static final Map<String, Integer> asked = new ConcurrentHashMap<>();

    @BeforeAll
    static void start() throws Exception {
        Messages.texts = TextLoader.load(UpdateToolTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        fx = new ArchiveFixture(tmp);
        ArchiveFixture.evaluation();
        Config2.instance.baseDir = fx.data;
        Config2.instance.silent = true;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            int status = 404;
            if ("/a.html".equals(path)) {
                // unchanged since it was cached
                status = exchange.getRequestHeaders().containsKey("If-Modified-Since") ? 304 : 200;
                body = status == 200 ? page("a").getBytes(StandardCharsets.UTF_8) : null;
            } else if ("/b.html".equals(path)) {
                // changed: an image and a link back to a.html
                status = 200;
                body = ArchiveFixture.page("B", "b", "brand new text <img src='p.png'> <a href='a.html'>A</a>").getBytes(StandardCharsets.UTF_8);
            } else if ("/p.png".equals(path)) {
                status = 200;
                body = new byte[] { (byte) 0x89, 'P', 'N', 'G' };
            }
            asked.merge(path, 1, Integer::sum);
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
            exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 10:00:00 GMT");
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void close() throws Exception {
        MirrorSite.closeWindows();
    }

    static String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static String page(final String name) {
        return "<html><head><title>" + name + "</title></head><body><a href='b.html'>B</a> <a href='c.html'>C</a></body></html>";
    }

    static UpdateOptions set(final String name) {
        final UpdateOptions set = new UpdateOptions();
        set.name = name;
        set.profileName = fx.profile.name;
        set.urls = new String[] { url("/a.html") };
        set.link = 1;
        set.reportName = name + "-run";
        set.deleteOld = false;
        set.archiveSuffix = "-upd";
        new FilterCodec(null).save(set);
        return set;
    }

    static UpdatePanel open(final String name, final boolean start) throws Exception {
        final Arguments args = MirrorSite.args(name, start);
        return edt(() -> new UpdatePanel(args));
    }

    /** The target folder and date checks lock the start; the set file keeps the update fields. */
    @Test
    void updateSetChecksAndSavesItsFields() throws Exception {
        set("edit");
        final UpdatePanel panel = open("edit", false);
        edt(() -> {
            assertEquals(" " + fx.archive.getCanonicalPath() + File.separator, panel.pathLabel.getText());
            panel.targetField.setText("");
            assertTrue(info(panel).contains(Messages.get(257)));
            assertFalse(panel.startButton.isEnabled());
            new File(tmp, "archive-file").createNewFile();
            panel.targetField.setText("-file");
            assertTrue(info(panel).contains(Messages.get(256)));
            panel.targetField.setText("/inside");
            assertTrue(info(panel).contains(Messages.get(255)));
            panel.targetField.setText("-[yyyy]");
            assertTrue(info(panel).contains("archive-" + new java.text.SimpleDateFormat("yyyy").format(new java.util.Date())));
            assertTrue(panel.startButton.isEnabled());
            panel.dailyValidator.component.setText("2dw");
            assertEquals(Messages.get(269), panel.dailyValidator.error);
            assertFalse(panel.startButton.isEnabled());
            panel.dailyValidator.component.setText("2d");
            assertNull(panel.dailyValidator.error);
            panel.weeklyValidator.component.setText("2024.3.5 10:30");
            assertNull(panel.weeklyValidator.error);
            panel.saveFields();
            panel.getCodec().save(panel.currentEntry);
            return null;
        });
        final UpdateOptions saved = (UpdateOptions) new FilterCodec(null).load("edit.update");
        assertEquals("2d", saved.dayRetention);
        assertEquals("2024.3.5 10:30", saved.weekRetention);
        assertEquals("-[yyyy]", saved.archiveSuffix);
        assertFalse(saved.deleteOld);
        assertEquals(url("/a.html"), saved.urls[0]);
    }

    /**
     * The cached pages are checked again, each once, and the run ends; the changed one (with
     * an image and a link back) is reported and kept in the update archive, the removed one goes to
     * the fileNotFound report, the unchanged one is not reported.
     */
    @Test
    void runReportsChangedAndMissingPages() throws Exception {
        final long old = System.currentTimeMillis() - 10 * 86400000L;
        ArchiveFixture.cache(fx.archive, url("/a.html"), "text/html", page("a"), old);
        final File b = ArchiveFixture.cache(fx.archive, url("/b.html"), "text/html", ArchiveFixture.page("B", "b", "old text"), old);
        ArchiveFixture.cache(fx.archive, url("/c.html"), "text/html", ArchiveFixture.page("C", "c", "c text"), old);
        set("site");
        new MirrorThread("", MirrorSite.args("site", true)).start();
        waitFor(1200, () -> log().contains("/update/site-run"));

        final String report = new String(Files.readAllBytes(new File(fx.data, "report/update/site-run").toPath()), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("MM3-WebAssistant Update 1\r\nupdateSet=site\r\nsurfSet=test\r\n"), report);
        assertTrue(report.contains("GET " + url("/b.html") + "\n\n"), report);
        assertFalse(report.contains("a.html"), report);
        final String missing = new String(Files.readAllBytes(new File(fx.data, "report/update/fileNotFound/site-run").toPath()), StandardCharsets.UTF_8);
        assertTrue(missing.contains("c.html") && !missing.contains("b.html"), missing);
        // the cache archive keeps the old copy, the update archive holds the new one
        assertTrue(new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8).contains("old text"));
        final File updated = new File(fx.archive.getCanonicalPath() + "-upd", b.getPath().substring(fx.archive.getPath().length()));
        assertTrue(new String(Files.readAllBytes(updated.toPath()), StandardCharsets.UTF_8).contains("brand new text"));
        assertTrue(fx.get("/update/site-run").contains(url("/b.html")));
        assertEquals(Map.of("/a.html", 1, "/b.html", 1, "/c.html", 1, "/p.png", 1), asked);
    }

    private static String info(final UpdatePanel panel) {
        return panel.infoPane.getText().replaceAll("\\s+", " ");
    }

    /** The text of the run's log window. */
    private static String log() {
        for (final Frame f : Frame.getFrames()) {
            if (f.isShowing() && Messages.get(176).equals(f.getTitle())) {
                final JTextPane pane = MirrorSite.find(f, JTextPane.class, null);
                return pane == null ? "" : pane.getText();
            }
        }
        return "";
    }
}
