package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import com.sun.net.httpserver.HttpServer;

import de.mm3.ProxyOfflineBrowser;

/**
 * Starts the program as its main method does, with an application and a data folder of its own,
 * and drives the start-up wizard in code: it clicks the wizard's buttons and answers its
 * questions. The browser is a script that notes each URL; the registration server is a local one
 * that refuses every request.
 */
final class WizardDriver {

    final File app;
    final File data;
    final File urls;
    int port;
    int sslPort;
    /** Requests the refusing registration server got. */
    final AtomicInteger refusals = new AtomicInteger();
    private final HttpServer licenceServer;
    PageNavigator nav;

    WizardDriver(final File dir) throws IOException {
        this.app = new File(dir, "app");
        this.data = new File(dir, "data");
        this.urls = new File(dir, "urls.txt");
        new File(this.app, "lib").mkdirs();
        Files.copy(new File("app/lib/CacheArchive.zip").toPath(), new File(this.app, "lib/CacheArchive.zip").toPath());
        this.port = freePort();
        this.sslPort = freePort();
        this.licenceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.licenceServer.createContext("/", x -> {
            this.refusals.incrementAndGet();
            x.sendResponseHeaders(403, -1);
            x.close();
        });
        this.licenceServer.start();
    }

    /**
     * A first start: no registration, options or surf sets stored yet. The settings files of all
     * starts in this JVM lie in the folder the first one chose, so they are removed here.
     */
    void firstStart(final String... options) throws Exception {
        Config2.instance.reportDir = this.data;
        FeatureFlags.registrationFile().delete();
        new File(OptionStore.configDir, OptionStore.NAME).delete();
        final File[] sets = SurfSetFile.surfSetDir.listFiles();
        for (final File f : (sets == null) ? new File[0] : sets) {
            f.delete();
        }
        this.start(options);
    }

    /**
     * The start as main runs it, with the given options after the folders and servers. The state a
     * new process reads once (registration, surf set list) is read again.
     */
    void start(final String... options) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (final Window old : Window.getWindows()) {
                old.dispose();
            }
        });
        FeatureFlags.load();
        Config2.instance.output.clearProfiles();
        final File browser = new File(this.urls.getParentFile(), "browser.sh");
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" >> '" + this.urls + "'\n");
        browser.setExecutable(true);
        final List<String> args = new ArrayList<>(List.of("-path", this.app + "/", "-workdir", this.data + "/",
                "-port", Integer.toString(this.port), "-sslPort", Integer.toString(this.sslPort),
                "-browser", browser.toString(), "-isAutoUpdate", "false",
                "-statusUrl", "http://127.0.0.1:" + this.licenceServer.getAddress().getPort() + "/status"));
        args.addAll(List.of(options));
        this.nav = null;
        new ProxyOfflineBrowser(args.toArray(new String[0]));
    }

    void stop() {
        this.licenceServer.stop(0);
        for (final Window w : Window.getWindows()) {
            SwingUtilities.invokeLater(w::dispose);
        }
    }

    /**
     * Waits until the wizard shows the page with that number and returns it. A page shown from the
     * event thread is then also set up; one shown by a listener thread may still be in onShow.
     */
    BasePanel page(final int number) throws Exception {
        waitFor("page " + number, () -> this.navigator() != null && this.nav.controller != null
                && this.nav.pages[number] != null && this.nav.controller.currentPage == this.nav.pages[number]
                && this.nav.controller.frame.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        return (BasePanel) this.nav.pages[number];
    }

    /** The navigator of the showing wizard window, found through its page. */
    PageNavigator navigator() {
        if (this.nav == null) {
            for (final Window w : Window.getWindows()) {
                final BasePanel p = w.isShowing() ? find(w, BasePanel.class, null) : null;
                if (p != null) {
                    this.nav = p.wizard.controller;
                }
            }
        }
        return this.nav;
    }

    void ok() {
        click(this.nav.controller.okButton);
    }

    /** The wizard's Back button. */
    JButton back() {
        return find(this.nav.controller.frame, JButton.class, Messages.get(585));
    }

    static void click(final AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks the radio (check box) with that text on the page and waits for it. */
    static void select(final Component page, final String text) throws Exception {
        final AbstractButton b = find(page, AbstractButton.class, text);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Follows the link in the HTML text of the page (the first text that has one). */
    static void followLink(final Component page) throws Exception {
        for (final JEditorPane pane : all(page, JEditorPane.class)) {
            if (((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A).isValid()) {
                SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(
                        new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#")));
                return;
            }
        }
        fail("no link on " + page);
    }

    /** Types into the n-th text field of the page. */
    static void type(final Component page, final int n, final String text) throws Exception {
        final JTextField f = all(page, JTextField.class).get(n);
        SwingUtilities.invokeAndWait(() -> f.setText(text));
    }

    /** Clicks the button with the given text in the question that is open now (or soon). */
    static void answer(final String option) {
        final JButton[] found = new JButton[1];
        waitFor("question with " + option, () -> {
            for (final Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) {
                    found[0] = find(w, JButton.class, option);
                }
            }
            return found[0] != null;
        });
        click(found[0]);
    }

    /** The first component of the type (with that text, when given) inside the container. */
    static <T extends Component> T find(final Component c, final Class<T> type, final String text) {
        final List<T> list = all(c, type);
        list.removeIf(t -> text != null && !text.equals(((AbstractButton) t).getText()));
        return list.isEmpty() ? null : list.get(0);
    }

    static <T extends Component> List<T> all(final Component c, final Class<T> type) {
        final List<T> list = new ArrayList<>();
        if (type.isInstance(c)) {
            list.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (final Component child : ((Container) c).getComponents()) {
                list.addAll(all(child, type));
            }
        }
        return list;
    }

    /** The URLs the program opened in the browser so far. */
    List<String> openedUrls() throws IOException {
        return this.urls.isFile() ? Files.readAllLines(this.urls.toPath()) : List.of();
    }

    static void waitFor(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            try {
                Thread.sleep(50);
            }
            catch (final InterruptedException e) {
                fail(e);
            }
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
