package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.MirrorSite.cached;
import static unnamed.OptionsFixture.edt;
import static unnamed.MirrorSite.waitFor;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mirror tool: set editor, a run into the cache archive with its report, the link chooser. */
class MirrorToolTest {

    @BeforeAll
    static void site() throws Exception {
        MirrorSite.start();
    }

    @AfterEach
    void close() throws Exception {
        MirrorSite.closeWindows();
    }

    private static String report(final String set) throws Exception {
        return new String(Files.readAllBytes(new File(MirrorSite.data, "report/mirror/" + set + "-report").toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the saved set and waits until the run has handed the set back. */
    private static MirrorPanel run(final MirrorConfig set) throws Exception {
        new ExportSource(null).save(set);
        final MirrorPanel panel = MirrorSite.open(MirrorSite.args(set.name, true));
        waitFor(() -> !panel.currentEntry.locked);
        return panel;
    }

    /** The edited set and the window state are saved on close and come back on the next start. */
    @Test
    void setEditorSavesAndLoadsTheSet() throws Exception {
        new ExportSource(null).save(MirrorSite.set("edited", 1));
        final int listeners = Config2.instance.output.getListDataListeners().length;
        final MirrorPanel panel = MirrorSite.open(MirrorSite.args("edited", false));
        edt(() -> {
            panel.urlArea.setText(MirrorSite.url("/index.html") + "\n+" + MirrorSite.url("/a.html"));
            panel.flagCheckBox.setSelected(true);
            panel.headerField.setText("site-[yyyy]");
            panel.close();
            // the closed window no longer listens to the surf-set list
            assertEquals(listeners, Config2.instance.output.getListDataListeners().length);
            return null;
        });
        assertTrue(new File(MirrorSite.data, "config/mirror/edited.mirror").isFile());
        assertTrue(new String(Files.readAllBytes(new File(MirrorSite.data, "config/mirror/mirror.meta").toPath()), StandardCharsets.UTF_8).contains("select=edited"));

        final MirrorPanel again = MirrorSite.open(MirrorSite.args("edited", false));
        edt(() -> {
            assertEquals("edited", again.currentEntry.name);
            assertEquals(MirrorSite.url("/index.html") + "\n+" + MirrorSite.url("/a.html"), again.urlArea.getText().trim());
            assertTrue(again.flagCheckBox.isSelected());
            assertEquals("site-[yyyy]", again.headerField.getText());
            return null;
        });
    }

    /**
     * The pages of all levels, the style sheet, its url(...) image and the page's image go
     * into the cache archive; a black rule keeps the link out of the site away; the report lists the
     * stored pages.
     */
    @Test
    void runStoresTheSiteAndWritesTheReport() throws Exception {
        final MirrorConfig set = MirrorSite.set("whole", 1);
        set.filter.entry.addRule(2, "*.invalid/*/");
        MirrorSite.requests.clear();
        run(set);
        for (final String path : new String[] { "/index.html", "/a.html", "/b.html", "/style.css", "/bg.png", "/img.png" }) {
            assertTrue(cached(path).isFile(), path);
        }
        // level by level: the start page, then the page it links to, then the page linked from there
        assertTrue(MirrorSite.requests.indexOf("/index.html") < MirrorSite.requests.indexOf("/a.html"));
        assertTrue(MirrorSite.requests.indexOf("/a.html") < MirrorSite.requests.indexOf("/b.html"));
        final String report = report("whole");
        assertTrue(report.startsWith("MM3-WebAssistant Mirror 1\r\nmirrorSet=whole\r\n"), report);
        assertTrue(report.contains("GET " + MirrorSite.url("/b.html") + "\n\n"), report);
        assertFalse(report.contains("other.invalid"), report);
        // as the proxy's /mirror/ page reads it: one request per stored page
        final ArchiveScanner scanner = new ArchiveScanner();
        assertEquals(3, scanner.scan(new File(MirrorSite.data, "report/mirror/whole-report")).size());
        assertEquals("whole", scanner.arguments.getString("mirrorSet"));
    }

    /** A timeout given in seconds is also the connect timeout, in milliseconds. */
    @Test
    void timeOutInSecondsSetsTheConnectTimeout() throws Exception {
        final MirrorConfig set = MirrorSite.set("timed", 1);
        set.filter.entry.addRule(2, "*.invalid/*/");
        new ExportSource(null).save(set);
        final Arguments args = MirrorSite.args("timed", true);
        args.setParam("timeOut", "30");
        final MirrorPanel panel = MirrorSite.open(args);
        waitFor(() -> !panel.currentEntry.locked);
        assertEquals(30000, panel.currentEntry.connectTimeout);
    }

    /**
     * Asking for the links shows them in the chooser; "fetch" with "remember" takes them and
     * every later level, and keeps the choice in the set.
     */
    @Test
    void linkChooserFetchesTheChosenLinks() throws Exception {
        final MirrorConfig set = MirrorSite.set("asked", 0);
        set.filter.entry.addRule(2, "*.invalid/*/");
        new ExportSource(null).save(set);
        final MirrorPanel panel = MirrorSite.open(MirrorSite.args("asked", true));
        waitFor(() -> chooser() != null);
        final BookmarkTreeFrame chooser = edt(MirrorToolTest::chooser);
        edt(() -> {
            final JTable list = MirrorSite.find(chooser, JTable.class, null);
            assertNotNull(list);
            MirrorSite.find(chooser, JCheckBox.class, Messages.get(116)).setSelected(true);
            MirrorSite.find(chooser, JButton.class, Messages.get(114)).doClick();
            return null;
        });
        waitFor(() -> !panel.currentEntry.locked);
        assertTrue(cached("/a.html").isFile());
        assertTrue(cached("/b.html").isFile());
        assertEquals(1, panel.currentEntry.link);
    }

    /** Closing the chooser stops the run before the links are fetched. */
    @Test
    void closingTheChooserStopsTheRun() throws Exception {
        final MirrorConfig set = MirrorSite.set("stopped", 0);
        set.urls = new String[] { MirrorSite.url("/a.html") };
        cached("/b.html").delete();
        new ExportSource(null).save(set);
        final MirrorPanel panel = MirrorSite.open(MirrorSite.args("stopped", true));
        waitFor(() -> chooser() != null);
        edt(() -> {
            chooser().dispatchEvent(new java.awt.event.WindowEvent(chooser(), java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor(() -> !panel.currentEntry.locked);
        assertFalse(cached("/b.html").isFile());
    }

    private static BookmarkTreeFrame chooser() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof BookmarkTreeFrame && w.isShowing()) {
                return (BookmarkTreeFrame) w;
            }
        }
        return null;
    }
}
