package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The convert tool: sets stored in older formats are written in the current ones. */
class ConvertToolTest {

    @TempDir
    static File tmp;

    @Test
    void oldSetsAreWrittenInTheCurrentFormat() throws Exception {
        Config2.instance.reportDir = tmp;
        Config2.instance.baseDir = tmp;
        final File surfSet = write(new File(SurfSetFile.surfSetDir, "old.surfSet"), "MM3-WebAssistant SurfSet 1\r\nfrettDepth=3\r\nisZip=yes\r\n");
        final File mirrorSet = write(new File(tmp, "config/mirror/old.mirror"), "MM3-WebAssistant Mirror-Set 1\r\nsurfSet=old\r\nfilterBlack=*.ads.*/*/\r\n");

        final UpdaterThread convert = new UpdaterThread("", new Arguments());
        convert.start();
        convert.join(60000);

        final String surf = read(surfSet);
        assertTrue(surf.startsWith("MM3-WebAssistant SurfSet 2\r\n") && surf.contains("prefetchDepth=3") && surf.contains("isGZip=yes"), surf);
        final String mirror = read(mirrorSet);
        assertTrue(mirror.contains("*.ads.*/*/") && mirror.contains("[filter"), mirror);
        assertFalse(mirror.contains("filterBlack"), mirror);

        // The wizard closes the start window after starting the tool; with no window left the process ends.
        final MainWindow start = OptionsFixture.edt(() -> {
            final MainWindow w = new MainWindow();
            w.setVisible(true);
            w.close();
            return w;
        });
        assertFalse(start.getOwner().isDisplayable());
    }

    private static File write(final File file, final String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
