package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Exit (child JVM): window close, the tray's exit item and /?exit save the window state,
 * write surfSet.meta with the current surf set and end with status 130. With no system tray the
 * program runs on without an icon, and minimising keeps the window reachable.
 */
class MainExitTest {

    @TempDir
    Path tmp;

    @BeforeAll
    static void folders() throws Exception {
        // the settings files of this JVM go to a temp folder, not the working folder
        OptionsFixture.folders();
    }

    @ParameterizedTest
    @ValueSource(strings = {"close", "tray", "proxy"})
    void exitSavesStateAndEnds130(final String way) throws Exception {
        final List<String> cp = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        if (getClass().getClassLoader() instanceof URLClassLoader) {
            for (final URL u : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
                cp.add(new File(u.toURI()).toString());
            }
        }
        final Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                String.join(File.pathSeparator, cp), Child.class.getName(), this.tmp.toString(), way)
                .redirectErrorStream(true).redirectOutput(this.tmp.resolve("out.txt").toFile()).start();
        final boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        child.destroyForcibly();
        final String out = Files.readString(this.tmp.resolve("out.txt"));
        assertTrue(ended, out);
        assertEquals(130, child.exitValue(), out);
        assertTrue(out.contains("tray=false visible=true"), out);
        final Position back = new Position();
        assertEquals(1, new SettingsStore().load(this.tmp.resolve("data/config").toFile(), "MM3-WebAssistant.gui",
                "MM3-WebAssistant Gui ", 1, back), out);
        assertEquals(77, back.x);
        assertEquals(66, back.y);
        assertTrue(Files.readString(this.tmp.resolve("data/config/surfSet/surfSet.meta")).contains("name=Exit"));
    }

    /** The program from the wizard's last step on, with one surf set and the proxy listener. */
    public static final class Child {
        public static void main(final String[] args) {
            try {
                run(args);
            }
            catch (final Throwable t) {
                t.printStackTrace();
                System.exit(2);
            }
        }

        private static void run(final String[] args) throws Exception {
            final Config2 c = Config2.instance;
            c.reportDir = new File(args[0], "data");
            c.baseDir = c.reportDir;
            c.cacheFile = new File(args[0], "app");
            new File(c.reportDir, "config/surfSet").mkdirs();
            Messages.texts = TextLoader.load(Child.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
            final Profile set = c.output.addProfile(null, "Exit");
            c.output.setSelectedItem(set);
            c.host2 = set;
            // the tray icon, and hiding in it when minimised, on a system that may have a tray
            c.autoStart = true;
            c.keepAlive = true;
            c.showTrayIcon = true;
            try (ServerSocket s = new ServerSocket(0)) {
                c.port = s.getLocalPort();
            }
            c.host = "127.0.0.1";
            c.auth = new ListenerThread(c.host, c.port);
            c.auth.start();
            final Thread init = new InitThread();
            init.start();
            init.join();
            final MainFrame main = (MainFrame) Logger.instance;
            SwingUtilities.invokeAndWait(() -> {
                main.frame.setLocation(77, 66);
                main.frame.dispatchEvent(new java.awt.event.WindowEvent(main.frame, java.awt.event.WindowEvent.WINDOW_ICONIFIED));
            });
            System.out.println("tray=" + (main.trayController != null) + " visible=" + main.frame.isVisible());
            System.out.flush();
            if ("close".equals(args[1])) {
                SwingUtilities.invokeAndWait(() -> main.frame.dispatchEvent(
                        new java.awt.event.WindowEvent(main.frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            }
            else if ("tray".equals(args[1])) {
                new ExitListener().actionPerformed(null);
            }
            else {
                try (Socket s = new Socket(c.host, c.port)) {
                    final OutputStream o = s.getOutputStream();
                    o.write("GET /?exit HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    o.flush();
                    s.getInputStream().readAllBytes();
                }
            }
            Thread.sleep(20000);
            System.exit(3);
        }
    }
}
