package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.field;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Update check and download against an update server on 127.0.0.1, and the update marker. */
class UpdateCheckTest {

    private static final long DAY = 86400000L;
    private static HttpServer server;
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static volatile String descriptor;
    private static volatile byte[] zip;
    private static String savedUrl;

    private OptionsDialog dialog;

    @BeforeAll
    static void start() throws Exception {
        OptionsFixture.folders();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            requests.add(x.getRequestURI().toString());
            final String path = x.getRequestURI().getPath();
            final byte[] body = path.endsWith(".update") && descriptor != null
                ? descriptor.getBytes(StandardCharsets.UTF_8) : path.endsWith(".zip") ? zip : null;
            x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                x.getResponseBody().write(body);
            }
            x.close();
        });
        server.start();
        savedUrl = Config2.instance.updateUrl;
        Config2.instance.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/MM3-WebAssistant.update";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        Config2.instance.updateUrl = savedUrl;
    }

    @BeforeEach
    void reset() throws Exception {
        requests.clear();
        zip = packageOf("update-readme.txt", "new files");
        descriptor = "# test descriptor\ndownload=no\nlength=" + zip.length + "\nversion=2099/1\ninfo=a=b note\ndate=0\n";
        marker().delete();
    }

    @AfterEach
    void close() throws Exception {
        if (this.dialog != null) {
            edt(() -> this.dialog.dispose());
        }
    }

    private static byte[] packageOf(final String name, final String text) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static File marker() throws Exception {
        final Field dir = UpdateMarkerFile.class.getDeclaredField("configDir");
        dir.setAccessible(true);
        return new File((File) dir.get(null), "MM3-WebAssistant.update");
    }

    private static String text(final JEditorPane pane) {
        try {
            return pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
        }
        catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The text a message pane shows for the given text. */
    private static String shown(final String html) throws Exception {
        return edt(() -> text(new JEditorPane("text/html", html)));
    }

    /** Options > Update as the main window opens it (page 20), after a click on "check". */
    private UpdateCheckPanel check() throws Exception {
        this.dialog = edt(() -> new OptionsDialog(new JFrame(), new Rectangle()));
        final UpdateCheckPanel panel = (UpdateCheckPanel) edt(() -> this.dialog.open(20));
        final JButton check = field(panel, "checkButton");
        final String before = text(panel.messagePane);
        edt(() -> check.doClick());
        final String busy = shown(Messages.get(632));
        // done: a result shown and the progress bar back at idle (the last step of the check)
        OptionsFixture.waitFor(() -> !text(panel.messagePane).equals(before) && !text(panel.messagePane).equals(busy)
            && panel.progressBar.getFraction() == 0);
        return panel;
    }

    /** The offered version, size and note are shown and the download is offered. */
    @Test
    void manualCheckShowsTheOffer() throws Exception {
        final UpdateCheckPanel panel = check();
        assertTrue(text(panel.messagePane).contains("2099/1"));
        assertTrue(text(panel.messagePane).contains("a=b note"));
        assertTrue(panel.downloadButton.isEnabled());
        assertEquals("/MM3-WebAssistant.update", requests.get(0), "a check the user starts sends no count");
    }

    /** A licence whose update right ended before the offered release hears so. */
    @Test
    void updateRightEndedGetsItsNotice() throws Exception {
        descriptor = descriptor.replace("date=0", "date=2000");
        FeatureFlags.registration.updateDate = 1000L;
        FeatureFlags.initialize();
        try {
            this.dialog = edt(() -> new OptionsDialog(new JFrame(), new Rectangle()));
            final UpdateCheckPanel panel = (UpdateCheckPanel) edt(() -> this.dialog.open(20));
            final JButton check = field(panel, "checkButton");
            edt(() -> check.doClick());
            OptionsFixture.waitFor(() -> notice() != null);
            final JDialog notice = notice();
            assertTrue(labels(notice).contains(Messages.get(628)));
            edt(() -> notice.dispose());
            OptionsFixture.waitFor(() -> panel.progressBar.getFraction() == 0);
        }
        finally {
            FeatureFlags.registration.updateDate = 0L;
            FeatureFlags.initialize();
        }
    }

    private static JDialog notice() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && Messages.get(629).equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static List<String> labels(final Container c) {
        final List<String> texts = new ArrayList<String>();
        for (final Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                texts.add(((JLabel) child).getText());
            }
            if (child instanceof Container) {
                texts.addAll(labels((Container) child));
            }
        }
        return texts;
    }

    /** "No update" for the installed build, "check failed" when the server has no descriptor. */
    @Test
    void noUpdateAndFailure() throws Exception {
        descriptor = "version=2019/460\n";
        UpdateCheckPanel panel = check();
        assertEquals(shown(Messages.get(631)), text(panel.messagePane));
        assertFalse(panel.downloadButton.isEnabled());
        edt(() -> this.dialog.dispose());
        descriptor = null;
        panel = check();
        assertEquals(shown(ComponentFactory.toHtml(Messages.get(630))), text(panel.messagePane));
        assertFalse(panel.downloadButton.isEnabled());
    }

    /** The package is downloaded and unpacked into the application folder; the marker is reset. */
    @Test
    void downloadInstallsThePackage() throws Exception {
        final UpdateMarkerFile old = new UpdateMarkerFile();
        old.updateCount = 2;
        old.updateTime = System.currentTimeMillis();
        old.saveUpdateMarker();
        final UpdateCheckPanel panel = check();
        edt(() -> panel.downloadButton.doClick());
        final String done = shown(ComponentFactory.toHtml(Messages.get(618)));
        OptionsFixture.waitFor(() -> text(panel.messagePane).equals(done) && panel.progressBar.getFraction() == 0);
        assertEquals("new files", new String(Files.readAllBytes(new File(Config2.instance.cacheFile, "update-readme.txt").toPath()),
            StandardCharsets.UTF_8));
        final String stored = new String(Files.readAllBytes(marker().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("count=2"));
        assertFalse(stored.contains("update="), "the next start checks again");

        // an entry naming a place above the application folder is not written there
        final File outside = new File(Config2.instance.cacheFile.getParentFile(), "update-outside.txt");
        outside.delete();
        zip = packageOf("../update-outside.txt", "outside");
        edt(() -> panel.downloadButton.doClick());
        final String refused = shown(Messages.get(619));
        OptionsFixture.waitFor(() -> text(panel.messagePane).equals(refused));
        assertFalse(outside.exists());

        zip = null;
        edt(() -> panel.downloadButton.doClick());
        final String failed = shown(Messages.get(619));
        OptionsFixture.waitFor(() -> text(panel.messagePane).equals(failed));
        assertEquals(Color.RED, panel.messagePane.getForeground());
    }

    /** A due automatic check asks the server with its count and writes count and date. */
    @Test
    void automaticCheckWritesTheMarker() throws Exception {
        descriptor = "version=2019/460\n";
        Config2.instance.updateFrequency = 0;
        final UpdateMarkerFile old = new UpdateMarkerFile();
        old.updateCount = 4;
        old.updateTime = System.currentTimeMillis() - 8 * DAY;
        old.saveUpdateMarker();
        runUpdateThread();
        assertEquals(List.of("/MM3-WebAssistant.update?count=4"), requests);
        final String stored = new String(Files.readAllBytes(marker().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("count=5"));
        assertTrue(stored.contains("update=" + new SimpleDateFormat("yyyy.MM.dd").format(new Date())));
    }

    /** When the automatic check finds an update, the main window opens Options > Update and checks. */
    @Test
    void automaticCheckOpensTheUpdatePage() throws Exception {
        Messages.texts = TextLoader.load(UpdateCheckTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        Config2.instance.host2 = Config2.instance.output.addProfile(null, "Updates");
        Config2.instance.host2.directories = new File[] {Config2.instance.reportDir};
        final Thread init = new InitThread();
        init.start();
        init.join();
        runUpdateThread();
        OptionsFixture.waitFor(() -> requests.size() == 3 && shownDialog() != null);
        final UpdateCheckPanel panel = (UpdateCheckPanel) edt(() -> shownDialog().open(20));
        OptionsFixture.waitFor(() -> text(panel.messagePane).contains("2099/1"));
        assertTrue(requests.get(0).startsWith("/MM3-WebAssistant.update?count="));
        assertEquals(List.of("/MM3-WebAssistant.update", "/MM3-WebAssistant.update"), requests.subList(1, 3));
    }

    private static OptionsDialog shownDialog() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof OptionsDialog && w.isShowing()) {
                return (OptionsDialog) w;
            }
        }
        return null;
    }

    /** Weekly: due after 7 days; monthly: not due after 8 days, due after 31; a date ahead counts as none. */
    @Test
    void weeklyOrMonthlyDueRule() throws Exception {
        descriptor = "version=2019/460\n";
        final long[][] cases = {{1, 8, 0}, {1, 31, 1}, {0, 6, 0}, {1, -3, 1}};
        for (final long[] c : cases) {
            requests.clear();
            Config2.instance.updateFrequency = (int) c[0];
            final UpdateMarkerFile old = new UpdateMarkerFile();
            old.updateTime = System.currentTimeMillis() - c[1] * DAY;
            old.saveUpdateMarker();
            runUpdateThread();
            assertEquals(c[2], requests.size(), "frequency " + c[0] + ", " + c[1] + " days");
        }
        Config2.instance.updateFrequency = 0;
    }

    private static void runUpdateThread() throws Exception {
        final Profile online = new Profile("online");
        online.manualMode = true;
        final UpdateThread thread = new UpdateThread(online);
        thread.start();
        // ends the ten-minute wait before a due check
        thread.interrupt();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /** A marker of the old place (config/update/, version 1) moves to config/ in version 2. */
    @Test
    void markerMigration() throws Exception {
        final File oldDir = new File(marker().getParentFile(), "update");
        oldDir.mkdirs();
        final long time = System.currentTimeMillis() - 3 * DAY;
        Files.write(new File(oldDir, "MM3-WebAssistant.update").toPath(),
            ("MM3-WebAssistant Update 1\r\ncount=3\r\nupdate=" + time + "\r\n").getBytes(StandardCharsets.UTF_8));
        new UpdateMarkerFile().cleanupUpdate();
        final String stored = new String(Files.readAllBytes(marker().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.startsWith("MM3-WebAssistant Update 2"));
        assertTrue(stored.contains("count=3"));
        assertTrue(stored.contains("update=" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(time))));
        assertFalse(oldDir.exists());
    }

    /** Builds are compared as year/number; a descriptor without a version offers nothing. */
    @Test
    void versionCompare() throws Exception {
        assertTrue(UpdateChecker.isNewer("2019/461", "2019/460"));
        assertTrue(UpdateChecker.isNewer("2020/1", "2019/460"));
        assertFalse(UpdateChecker.isNewer("2019/460", "2019/460"));
        assertFalse(UpdateChecker.isNewer("2018/999", "2019/460"));
        descriptor = "download=yes\nlength=5\n";
        assertFalse(new UpdateChecker(null).check(-1));
        assertTrue(UpdateChecker.config.getBoolean("download", false));
        assertEquals(5, UpdateChecker.config.getInt("length", 0));
    }
}
