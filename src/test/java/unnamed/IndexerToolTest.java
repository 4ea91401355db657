package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.waitFor;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search indexer tool: an archive folder is indexed, then the proxy's search finds its words. */
class IndexerToolTest {

    @TempDir
    static File tmp;

    @Test
    void indexedArchiveIsSearchedThroughTheProxy() throws Exception {
        Messages.texts = TextLoader.load(IndexerToolTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        final ArchiveFixture fx = new ArchiveFixture(tmp);
        ArchiveFixture.evaluation();
        fx.cache("http://www.example.com/a.html", "text/html", ArchiveFixture.page("Alpha Page", "alpha", "Alpha and beta text"));
        fx.cache("http://www.example.com/pic.png", "image/png", "PNG");
        fx.cache("http://www.other.de/b.html", "text/html", ArchiveFixture.page("Other", "o", "gamma text"));
        // the folder chosen in the last session
        final SearchSettings last = new SearchSettings();
        last.directory = fx.archive;
        new SearchMetaWriter().write(SearchMetaWriter.kind, "search.meta", "MM3-WebAssistant Search ", 1, last);

        new IndexerThread("", new Arguments()).start();
        waitFor(1200, () -> Indexer.instance != null && Indexer.instance.isShowing());
        final Indexer frame = Indexer.instance;
        edt(() -> {
            frame.startButton.doClick();
            return null;
        });
        waitFor(1200, () -> frame.logArea.getText().contains(Messages.get(338)) && frame.startButton.isEnabled());
        assertTrue(frame.logArea.getText().contains(Messages.get(340) + "2"), frame.logArea.getText());

        // the index files as the proxy's statistics page reads them: 2 URLs, 2 domains
        final File dir = new File(fx.archive, QueryBuilder.INDEX_PATH);
        final IndexFile urls = new IndexFile(new File(dir, "url.db"));
        urls.seek(urls.file.length() - 4);
        assertEquals(2, urls.readInt());
        urls.file.close();
        assertEquals(8, new File(dir, "domain.index").length());

        Config2.instance.rebuildIndex();
        final String hit = fx.get("/search/?q=beta");
        assertTrue(hit.contains("http://www.example.com/a.html") && !hit.contains("www.other.de/b.html"), hit);
        assertFalse(fx.get("/search/?q=zebra").contains("http://www.example.com/a.html"));
        assertTrue(fx.get("/search/?q=gamma").contains("http://www.other.de/b.html"));
        assertTrue(fx.get("/search/statistic").contains("<th>word</th>"));

        // the reports of the indexed and the skipped files, and About
        edt(() -> {
            MirrorSite.find(frame, javax.swing.JButton.class, Messages.get(346)).doClick();
            assertTrue(frame.logArea.getText().contains("a.html") && !frame.logArea.getText().contains("pic.png"));
            MirrorSite.find(frame, javax.swing.JButton.class, Messages.get(347)).doClick();
            assertTrue(frame.logArea.getText().contains("pic.png") && !frame.logArea.getText().contains("a.html"));
            frame.aboutButton.doClick();
            return null;
        });
        waitFor(1200, () -> about() != null);
        edt(() -> {
            assertEquals(Indexer.labelFor(LocalizedLabels.searchItem, LocalizedLabels.indexing), about().getTitle());
            about().dispose();
            return null;
        });
    }

    private static JDialog about() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }
}
