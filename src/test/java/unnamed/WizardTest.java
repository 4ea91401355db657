package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.WizardDriver.all;
import static unnamed.WizardDriver.answer;
import static unnamed.WizardDriver.click;
import static unnamed.WizardDriver.find;
import static unnamed.WizardDriver.followLink;
import static unnamed.WizardDriver.select;
import static unnamed.WizardDriver.type;
import static unnamed.WizardDriver.waitFor;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start-up wizard as the program's start runs it (PageNavigator), one test per job of it.
 */
class WizardTest {

    /** One folder for the class: the settings folders the first start fixes lie in it too. */
    @TempDir
    static Path base;
    Path dir;
    WizardDriver w;

    @BeforeEach
    void driver() throws Exception {
        this.dir = Files.createTempDirectory(base, "wizard");
        this.w = new WizardDriver(this.dir.toFile());
    }

    @AfterEach
    void stop() {
        this.w.stop();
    }

    /** From the installation notice to the licence page of a first start. */
    private ActivationPanel toLicencePage() throws Exception {
        this.w.firstStart();
        this.w.page(2);
        this.w.ok();
        final BasePanel agreement = this.w.page(3);
        select(agreement, Messages.get(569));
        this.w.ok();
        return (ActivationPanel) this.w.page(4);
    }

    /** Registers a Professional evaluation; the refusing server leaves the wizard on page 12. */
    private BasePanel registerEvaluation(final ActivationPanel licence) throws Exception {
        select(licence, Messages.get(543));
        this.w.ok();
        final BasePanel form = this.w.page(10);
        assertFalse(this.w.nav.controller.okButton.isEnabled());
        assertTrue(all(form, JLabel.class).stream().allMatch(l -> l.getLabelFor() == null || !l.getText().isEmpty()));
        final JTextField email = all(form, JTextField.class).stream()
                .filter(f -> f.getDocument() instanceof ChangeTracker).findFirst().get();
        SwingUtilities.invokeAndWait(() -> email.setText("user@example.org"));
        assertTrue(this.w.nav.controller.okButton.isEnabled());
        this.w.ok();
        answer(Messages.format(503));
        return this.w.page(12);
    }

    @Test
    void windowButtonsNoticeAndAgreement() throws Exception {
        this.w.firstStart();
        this.w.page(2);
        final MainWindow2 window = this.w.nav.controller;
        assertFalse(this.w.back().isEnabled());
        // help: the button, then a click on the header; before the proxy runs, from the product site
        click(window.runButton);
        waitFor("help page", () -> this.urls().size() == 1);
        assertEquals(Config2.instance.resolveWebUrl(LocalizedLabels.installation, null), this.urls().get(0));
        final BrandBar header = find(window.frame, BrandBar.class, null);
        SwingUtilities.invokeLater(() -> header.dispatchEvent(
                new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        waitFor("second help page", () -> this.urls().size() == 2);
        // the mode button switches the language of the texts
        final boolean german = Config2.instance.isGerman();
        SwingUtilities.invokeAndWait(find(window.frame, JButton.class, Messages.get(720))::doClick);
        assertEquals(!german, Config2.instance.isGerman());
        SwingUtilities.invokeAndWait(find(window.frame, JButton.class, Messages.get(720))::doClick);

        this.w.ok();
        final BasePanel agreement = this.w.page(3);
        assertFalse(window.okButton.isEnabled());
        click(this.w.back());
        this.w.page(2);
        this.w.ok();
        this.w.page(3);
        // declining asks whether to quit; staying keeps the agreement, like closing the window
        select(agreement, Messages.get(568));
        this.w.ok();
        answer(Messages.get(586));
        SwingUtilities.invokeLater(() -> window.frame.dispatchEvent(new WindowEvent(window.frame, WindowEvent.WINDOW_CLOSING)));
        answer(Messages.get(586));
        assertTrue(window.frame.isShowing());
        select(agreement, Messages.get(569));
        this.w.ok();
        final ActivationPanel licence = (ActivationPanel) this.w.page(4);
        // first start: continue is chosen; the choice that goes with an agreement not yet shown is left out
        assertNull(licence.firstRadio.getParent());
        assertEquals(17, licence.getNextPageId());
    }

    @Test
    void escapeAndQuitEndsTheProgramWith130() throws Exception {
        final List<String> cp = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        if (getClass().getClassLoader() instanceof URLClassLoader) {
            for (final URL u : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
                cp.add(new File(u.toURI()).toString());
            }
        }
        final Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                String.join(File.pathSeparator, cp), WizardQuit.class.getName(), this.dir.resolve("child").toString()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(130, p.exitValue());
    }

    @Test
    void licencePageBuyAndKeyCheck() throws Exception {
        final ActivationPanel first = toLicencePage();
        // key check without a registration: refused, the licence page is built anew
        select(first, Messages.get(562));
        this.w.ok();
        waitFor("new licence page", () -> this.w.nav.pages[4] != null && this.w.nav.pages[4] != first);
        final BasePanel error = this.registerEvaluation((ActivationPanel) this.w.page(4));
        select(error, Messages.get(510));
        this.w.ok();
        this.w.page(18);
        // back to the licence page of the evaluation: its key check asks the server, which refuses
        click(this.w.back());
        final ActivationPanel evaluation = (ActivationPanel) this.w.page(4);
        final int asked = this.w.refusals.get();
        select(evaluation, Messages.get(562));
        this.w.ok();
        // the running evaluation goes on with the set-up; Back builds its licence page anew
        this.w.page(18);
        click(this.w.back());
        final ActivationPanel after = (ActivationPanel) this.w.page(4);
        assertTrue(after != evaluation);
        assertEquals(asked + 1, this.w.refusals.get());
        // no route from the evaluation to a registered edition
        assertTrue(FeatureFlags.isEnabled(8));
        assertTrue(FeatureFlags.registration.isLicenseLevel(-1));
        // buy (the link beside the choice): the shop opens, then the setup goes on
        followLink(after);
        waitFor("shop page", () -> this.urls().contains("http://" + Config2.instance.getSiteHost() + "/shop.html"));
        this.w.page(18);
    }

    /** A running evaluation's licence page counts its days left; past its period Professional is off. */
    @Test
    void licencePageCountsTheDaysLeftOfTheEvaluation() throws Exception {
        this.registerEvaluation(toLicencePage());
        this.w.start();
        final ActivationPanel running = (ActivationPanel) this.w.page(4);
        waitFor("days left", () -> all(running, JLabel.class).stream().anyMatch(l -> l.getText().equals(Messages.get(553, "30"))));
        assertTrue(find(running, JRadioButton.class, Messages.get(554)).isSelected());

        FeatureFlags.registration.registerDate -= 31 * 86400000L;
        FeatureFlags.save();
        this.w.start();
        final ActivationPanel over = (ActivationPanel) this.w.page(4);
        waitFor("period over", () -> all(over, JLabel.class).stream().anyMatch(l -> l.getText().equals(Messages.get(557))));
        assertFalse(FeatureFlags.isFullVersion() || FeatureFlags.professional || FeatureFlags.toolsEnabled);
    }

    @Test
    void refusedActivationEndsOnErrorPageWithRetryProxyAndFinish() throws Exception {
        final BasePanel error = this.registerEvaluation(toLicencePage());
        assertEquals(1, this.w.refusals.get());
        assertTrue(all(error, JEditorPane.class).get(0).getText().contains("403"));
        // retry: asks the server again
        this.w.ok();
        waitFor("second refusal", () -> this.w.refusals.get() == 2);
        this.w.page(12);
        // proxy settings: the upstream proxy of the surf set is saved, then activation runs again
        select(error, Messages.get(511));
        this.w.ok();
        final BasePanel proxy = this.w.page(13);
        type(proxy, 0, "127.0.0.1");
        type(proxy, 1, "3128");
        this.w.ok();
        waitFor("error page again", () -> this.w.nav.controller.currentPage == error && this.w.refusals.get() == 3);
        this.w.page(12);
        assertEquals("127.0.0.1", Config2.instance.host2.httpHost);
        assertEquals(3128, Config2.instance.host2.httpPort);
        assertTrue(Files.readString(new File(SurfSetFile.surfSetDir, Config2.instance.host2.name + ".surfSet").toPath())
                .contains("3128"));
        // finish (the link in the text): on with the setup
        followLink(error);
        this.w.ok();
        this.w.page(18);
        assertTrue(FeatureFlags.isEnabled(8));
    }

    @Test
    void archiveFolderChoiceAndExtraction() throws Exception {
        // an archive with a file the chosen folder already holds
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(this.w.app, "lib/CacheArchive.zip")))) {
            for (final String name : new String[] {"mm3tools/www.de/WebAssistant/a.txt", "mm3tools/www.de/WebAssistant/b.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("archive".getBytes());
            }
        }
        final File folder = new File(this.dir.toFile(), "chosen-cache-archive-folder");
        new File(folder, "mm3tools/www.de/WebAssistant").mkdirs();
        Files.writeString(new File(folder, "mm3tools/www.de/WebAssistant/a.txt").toPath(), "mine");

        toLicencePage();
        this.w.ok();
        final BasePanel choice = this.w.page(18);
        // the application folder is refused
        type(choice, 0, this.w.app.toString());
        this.w.ok();
        answer(UIManager.getString("OptionPane.okButtonText"));
        this.w.page(18);
        type(choice, 0, folder.toString());
        this.w.ok();
        // a long path is warned about; going on takes it
        answer(Messages.get(970));
        this.w.page(27);
        assertEquals(folder.getCanonicalFile(), Config2.instance.host2.directories[0]);
        assertEquals("mine", Files.readString(new File(folder, "mm3tools/www.de/WebAssistant/a.txt").toPath()));
        assertEquals("archive", Files.readString(new File(folder, "mm3tools/www.de/WebAssistant/b.txt").toPath()));
    }

    @Test
    void toolChooserSkipsOrStartsTheNamedTool() throws Exception {
        final BasePanel error = this.registerEvaluation(toLicencePage());
        select(error, Messages.get(510));
        this.w.ok();
        this.w.page(18);
        this.w.ok();
        answer(Messages.get(970));
        this.w.page(27);
        assertNull(this.w.nav.pages[20]);

        // -utility shows the chooser; the evaluation has the tools, skip goes on to the listener
        this.w.port = WizardDriver.freePort();
        this.w.sslPort = WizardDriver.freePort();
        this.w.start("-utility");
        select(this.w.page(4), Messages.text(554));
        this.w.ok();
        final BasePanel chooser = this.w.page(20);
        assertTrue(find(chooser, JRadioButton.class, Messages.get(481)).isSelected());
        select(chooser, Messages.get(476));
        this.w.ok();
        final PageNavigator nav = this.w.nav;
        waitFor("wizard closed", () -> !nav.controller.frame.isDisplayable());
        assertTrue(nav.pages[21] instanceof LauncherStep);

        // -update starts the site update tool at once, the wizard closes without a listener
        this.w.start("-update");
        select(this.w.page(4), Messages.text(554));
        this.w.ok();
        final PageNavigator tool = this.w.nav;
        waitFor("wizard closed", () -> tool.pages[20] != null && !tool.controller.frame.isDisplayable());
        assertNull(tool.pages[21]);
    }

    @Test
    void busyPortLeadsToAnotherAddress() throws Exception {
        try (ServerSocket busy = new ServerSocket(this.w.port, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            toLicencePage();
            this.w.ok();
            this.w.page(18);
            this.w.ok();
            answer(Messages.get(970));
            // the listener can't bind: the page offers another address (chosen when it is shown)
            final BasePanel failed = this.w.page(22);
            waitFor("address choice", () -> all(failed, JRadioButton.class).stream()
                    .anyMatch(b -> b.isSelected() && b.getText().equals(Messages.get(490))));
            this.w.ok();
            final BasePanel address = this.w.page(23);
            final int other = WizardDriver.freePort();
            type(address, 1, Integer.toString(other));
            this.w.ok();
            this.w.page(27);
            assertEquals(other, Config2.instance.port);
            try (Socket s = new Socket("127.0.0.1", other)) {
                assertTrue(s.isConnected());
            }
            assertTrue(Files.readString(new File(OptionStore.configDir, OptionStore.NAME).toPath()).contains("port=" + other));
        }
    }

    /**
     * Starts again with the HTTPS port held by another socket and goes from the licence page to
     * page 25, which the listener's bind error opens with "another port" chosen.
     */
    private BasePanel busyHttpsPage() throws Exception {
        this.w.port = WizardDriver.freePort();
        this.w.start();
        select(this.w.page(4), Messages.get(559));
        this.w.ok();
        this.w.page(18);
        this.w.ok();
        answer(Messages.get(970));
        final BasePanel failed = this.w.page(25);
        waitFor("port choice", () -> all(failed, JRadioButton.class).stream()
                .anyMatch(b -> b.isSelected() && b.getText().equals(Messages.get(485))));
        return failed;
    }

    @Test
    void busyHttpsPortLeadsToAnotherPort() throws Exception {
        this.registerEvaluation(toLicencePage());
        try (ServerSocket busy = new ServerSocket(this.w.sslPort, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            busyHttpsPage();
            this.w.ok();
            final BasePanel port = this.w.page(26);
            final int other = WizardDriver.freePort();
            type(port, 0, Integer.toString(other));
            this.w.ok();
            this.w.page(27);
            assertEquals(other, Config2.instance.sslPort);
            try (Socket s = new Socket("127.0.0.1", other)) {
                assertTrue(s.isConnected());
            }
        }
    }

    @Test
    void busyHttpsPortGoOnWithoutHttpsTunnelsDirectly() throws Exception {
        this.registerEvaluation(toLicencePage());
        try (ServerSocket busy = new ServerSocket(this.w.sslPort, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            final BasePanel failed = busyHttpsPage();
            assertTrue(Config2.instance.host2.syncEnabled);
            select(failed, Messages.get(484));
            this.w.ok();
            this.w.page(27);
            // the CONNECT path (ProxyRequestThread.openDirectTunnel) reads this flag of the surf set
            assertFalse(Config2.instance.host2.syncEnabled);
        }
    }

    @Test
    void informationPagesFinishAndMainWindowThenSecondStart() throws Exception {
        toLicencePage();
        this.w.ok();
        this.w.page(18);
        this.w.ok();
        answer(Messages.get(970));
        this.w.page(27);
        this.w.ok();
        answer(Messages.get(469));
        this.w.page(29);
        waitFor("main window", () -> Logger.instance instanceof MainFrame);
        this.w.ok();
        answer(Messages.get(446));
        this.w.page(32);
        final PageNavigator nav = this.w.nav;
        this.w.ok();
        waitFor("wizard closed", () -> !nav.controller.frame.isDisplayable());

        // second start with the same data folder: no notice or agreement; the licence page may
        // ask again, and continuing goes straight to the listener and the main window
        final String home = "http://127.0.0.1/home";
        this.w.port = WizardDriver.freePort();
        this.w.start("-isHomePage", "true", "-homePage", home);
        waitFor("licence or home page", () -> this.urls().contains(home)
                || (this.w.navigator() != null && this.w.nav.controller.currentPage != null));
        if (!this.urls().contains(home)) {
            assertTrue(this.w.nav.controller.currentPage instanceof ActivationPanel);
            this.w.ok();
        }
        waitFor("home page", () -> this.urls().contains(home));
        try (Socket s = new Socket("127.0.0.1", this.w.port)) {
            assertTrue(s.isConnected());
        }
    }

    private List<String> urls() {
        try {
            return this.w.openedUrls();
        }
        catch (final Exception e) {
            return List.of();
        }
    }
}
