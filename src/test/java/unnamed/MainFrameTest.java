package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.field;
import static unnamed.OptionsFixture.find;
import static unnamed.OptionsFixture.waitFor;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window as the wizard's last step builds it (InitThread), in the Professional evaluation
 * (every control). With a tray host on the display (trayer) it also gets its tray icon.
 */
class MainFrameTest {

    private static MainFrame main;
    private static Profile first;
    private static Profile second;
    private static File urls;
    private static Process trayHost;
    private static boolean shownInTray;

    @BeforeAll
    static void build() throws Exception {
        OptionsFixture.folders();
        Messages.texts = TextLoader.load(MainFrameTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        final Config2 c = Config2.instance;
        if (c.baseDir == null) {
            c.baseDir = new File(c.reportDir, "CacheArchive");
        }
        c.setLanguage(0);
        final RegistrationInfo info = new RegistrationInfo();
        info.setLicense("MM3-WebAssistant Professional (Evaluation)");
        info.registerDate = System.currentTimeMillis();
        FeatureFlags.registration = info;
        FeatureFlags.initialize();
        c.output.clearProfiles();
        first = c.output.addProfile(null, "Alpha");
        second = c.output.addProfile(null, "Beta");
        first.directories = second.directories = new File[] {new File(c.reportDir, "archive")};
        c.output.setSelectedItem(first);
        c.rebuildIndex();
        c.host2 = first;
        first.manualMode = false;
        // the window's place comes from the GUI state file
        final Position saved = new Position();
        saved.x = 40;
        saved.y = 30;
        new SettingsStore().save(saved);
        urls = Files.createTempFile("urls", ".txt").toFile();
        final File browser = Files.createTempFile("browser", ".sh").toFile();
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" >> '" + urls + "'\n");
        browser.setExecutable(true);
        c.overrideUrl = browser.getPath();
        c.autoStart = true;
        c.showTrayIcon = true;
        c.showLogPanels = c.showLeftLog = c.showMiddleLog = c.showRightLog = c.showInfoPanel = true;
        try {
            trayHost = new ProcessBuilder("trayer", "--expand", "false", "--widthtype", "pixel", "--width", "100").start();
            for (int i = 0; i < 50 && !SystemTray.isSupported(); i++) {
                Thread.sleep(100);
            }
        }
        catch (IOException ex) {
            // no tray host: the program runs without a tray icon
        }
        Logger.instance = null;
        final Thread init = new InitThread();
        init.start();
        init.join();
        main = (MainFrame) Logger.instance;
        edt(() -> { });
        // the tray menu shows the opened window as shown
        shownInTray = main.trayController != null
                && item(SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu(), Messages.get(1046)).getState();
    }

    @AfterAll
    static void close() throws Exception {
        edt(() -> {
            if (main.trayController != null) {
                main.trayController.uninstall();
            }
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        Logger.instance = null;
        if (trayHost != null) {
            trayHost.destroy();
        }
        FeatureFlags.load();
    }

    private static void on(final Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    private static void click(final String field) throws Exception {
        final AbstractButton button = field(main, field);
        on(button::doClick);
    }

    /** Title, the controls of the edition, the status bar and the saved place. */
    @Test
    void windowOpensWithEditionControlsAndSavedPlace() throws Exception {
        assertTrue(main.frame.isShowing());
        assertEquals("WebAssistant " + FeatureFlags.version, main.frame.getTitle());
        assertEquals(new Point(40, 30), main.frame.getLocation());
        for (final String name : new String[] {"enableButton", "firstIntervalCombo", "profileCombo", "dialogButton",
                "stopButton", "resetButton", "startButton", "flagOneButton", "leftPaneToggle", "clearButton", "infoPanel"}) {
            assertTrue(SwingUtilities.isDescendingFrom(field(main, name), main.frame), name);
        }
        assertNotNull(find(main.frame.getContentPane(), GradientPanel.class));
        assertTrue(find(main.frame.getContentPane(), StatisticsPanel.class).isShowing());

        // the Private edition gets three buttons
        FeatureFlags.registration = new RegistrationInfo();
        FeatureFlags.initialize();
        try {
            on(main::layoutComponents);
            assertTrue(SwingUtilities.isDescendingFrom(field(main, "dialogButton"), main.frame));
            assertFalse(SwingUtilities.isDescendingFrom(main.profileCombo, main.frame));
        }
        finally {
            final RegistrationInfo info = new RegistrationInfo();
            info.setLicense("MM3-WebAssistant Professional (Evaluation)");
            info.registerDate = System.currentTimeMillis();
            FeatureFlags.registration = info;
            FeatureFlags.initialize();
            on(main::layoutComponents);
        }
    }

    /** The surf mode switch; the interval combos set the cache intervals in manual mode only. */
    @Test
    void surfModeAndIntervals() throws Exception {
        final Profile p = main.profile;
        final boolean manual = p.manualMode;
        on(main.enableButton::doClick);
        assertEquals(!manual, p.manualMode);
        if (manual) {
            on(main.enableButton::doClick);
        }
        assertTrue(p.manualMode && main.firstIntervalCombo.isEnabled() && main.secondIntervalCombo.isEnabled());
        edt(() -> main.firstIntervalCombo.setSelectedIndex(3));
        edt(() -> main.secondIntervalCombo.setSelectedIndex(14));
        assertEquals(60000L, p.ttlPrimary);
        assertEquals(290304000000L, p.ttlSecondary);
        edt(() -> main.firstIntervalCombo.setSelectedIndex(2));
        assertSame(MainFrame.INTERVAL_OPTIONS[3], main.firstIntervalCombo.getSelectedItem(), "a separator is no choice");
        assertEquals(60000L, p.ttlPrimary);
        on(main.enableButton::doClick);
        assertFalse(p.manualMode || main.firstIntervalCombo.isEnabled() || main.secondIntervalCombo.isEnabled());
    }

    /** The surf-set choice makes it current; the editor button opens the editor, once. */
    @Test
    void surfSetChoiceAndEditor() throws Exception {
        edt(() -> main.profileCombo.setSelectedItem(second));
        try {
            assertSame(second, Config2.instance.host2);
            assertSame(second, main.profile);
            click("stopButton");
            waitFor(() -> main.auxWindow != null && main.auxWindow.isShowing());
            final AppHost editor = main.auxWindow;
            assertSame(second, editor.profile);
            assertFalse(main.stopAction.isEnabled());
            edt(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
            assertTrue(main.stopAction.isEnabled());
            assertNull(main.auxWindow);
        }
        finally {
            edt(() -> main.profileCombo.setSelectedItem(first));
        }
    }

    /** Options dialog, mirror tool (one at a time), confirming pending archive folders. */
    @Test
    void optionsMirrorAndPendingFolders() throws Exception {
        click("dialogButton");
        final OptionsDialog options = field(main, "childDialog");
        assertTrue(options.isShowing());
        assertFalse(main.dialogAction.isEnabled());
        edt(() -> options.dispatchEvent(new WindowEvent(options, WindowEvent.WINDOW_CLOSING)));
        assertTrue(main.dialogAction.isEnabled());

        // the mirror keeps the surf set chosen while it is open and selects it again when it opens
        click("startButton");
        on(() -> { });
        edt(() -> main.profileCombo.setSelectedItem(second));
        final MirrorPanel before = field(main, "progressDialog");
        on(before::close);
        edt(() -> main.profileCombo.setSelectedItem(first));
        click("startButton");
        on(() -> { });
        final MirrorPanel mirror = field(main, "progressDialog");
        assertNotNull(mirror);
        assertSame(second, main.profile);
        assertFalse(main.startAction.isEnabled());
        on(main::showProgressDialog);
        assertSame(mirror, field(main, "progressDialog"));
        on(mirror::close);
        assertTrue(main.startAction.isEnabled());
        edt(() -> main.profileCombo.setSelectedItem(first));

        final Profile p = main.profile;
        final File folder = new File(Config2.instance.reportDir, "pending");
        p.directories = new File[] {new File(Config2.instance.reportDir, "archive")};
        p.pendingDirectories = new File[] {folder};
        on(main::updateStopPauseButtons);
        assertTrue(main.pauseButton.isShowing());
        assertFalse(main.startAction.isEnabled());
        on(main.pauseButton::doClick);
        assertArrayEquals(new File[] {folder}, p.directories);
        assertNull(p.pendingDirectories);
        assertFalse(main.pauseButton.isShowing());
        assertTrue(main.startAction.isEnabled());
    }

    /** Prefetch reset, filter toggle, the log panes, status help and F1. */
    @Test
    void prefetchFiltersLogsAndHelp() throws Exception {
        TaskQueue.instance.tasks.put("queued", null);
        TaskQueue.instance.activeCount = 2;
        Config2.instance.rules.byteCount = 5;
        click("resetButton");
        assertTrue(TaskQueue.instance.tasks.isEmpty());
        // the two downloads still running give back their places themselves, so the cap of 10 holds
        assertEquals(2, TaskQueue.instance.activeCount);
        TaskQueue.instance.activeCount = 0;
        assertEquals(0, Config2.instance.rules.byteCount);

        final Profile p = main.profile;
        p.pacSources = new String[] {"default"};
        edt(() -> main.onSettingsChanged(p));
        final boolean filter = p.pacEnabled;
        click("flagOneButton");
        assertEquals(!filter, p.pacEnabled);

        click("clearButton");
        edt(() -> {
            for (int i = 0; i < 1002; i++) {
                main.info("i\n");
                main.error("e\n");
                main.warn("w\n");
            }
        });
        // the 1002nd line finds 1001 in the pane, which is cleared first
        assertEquals("i\n", main.leftLogArea.getText());
        assertEquals("e\n", main.middleLogArea.getText());
        assertEquals("w\n", main.rightLogArea.getText());
        click("clearButton");
        assertEquals("", main.leftLogArea.getText() + main.middleLogArea.getText() + main.rightLogArea.getText());
        click("rightPaneToggle");
        assertFalse(Config2.instance.showRightLog || Config2.instance.warnLogging);
        click("rightPaneToggle");
        assertTrue(Config2.instance.showRightLog && Config2.instance.warnLogging);
        // the request log (verbose) goes on while the browser or the prefetch pane is shown
        assertTrue(Config2.instance.verbose);
        click("leftPaneToggle");
        click("middlePaneToggle");
        assertFalse(Config2.instance.verbose);
        click("leftPaneToggle");
        click("middlePaneToggle");
        assertTrue(Config2.instance.verbose);

        final AbstractButton dialog = field(main, "dialogButton");
        edt(() -> dialog.dispatchEvent(new MouseEvent(dialog, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
        assertEquals(Messages.get(1044), ((JLabel) field(main, "statusLabel")).getText());
        edt(() -> {
            final JComponent root = (JComponent) main.frame.getContentPane();
            final Object key = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            root.getActionMap().get(key).actionPerformed(null);
        });
        final String page = Config2.instance.resolveUrl(LocalizedLabels.option, null);
        waitFor(() -> {
            try {
                return Files.readString(urls.toPath()).contains(page);
            }
            catch (IOException ex) {
                return false;
            }
        });
    }

    private static List<MenuItem> items(final Menu menu) {
        final List<MenuItem> all = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            all.add(menu.getItem(i));
            if (menu.getItem(i) instanceof Menu) {
                all.addAll(items((Menu) menu.getItem(i)));
            }
        }
        return all;
    }

    private static CheckboxMenuItem item(final PopupMenu menu, final String label) {
        for (final MenuItem i : items(menu)) {
            if (label.equals(i.getLabel())) {
                return (CheckboxMenuItem) i;
            }
        }
        throw new AssertionError(label);
    }

    private static void toggle(final CheckboxMenuItem item) throws Exception {
        edt(() -> item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)));
        edt(() -> { });
    }

    /** Tray icon, tooltip and menu; its items act on the main window; minimising hides to it. */
    @Test
    void trayIconAndMenu() throws Exception {
        assumeTrue(trayHost != null, "no tray host (trayer) on this machine");
        assertNotNull(main.trayController);
        assertTrue(shownInTray);
        final TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        assertEquals(Messages.get(1005) + ": " + main.profile.name, icon.getToolTip());
        final PopupMenu menu = icon.getPopupMenu();
        final List<String> labels = new ArrayList<String>();
        for (final MenuItem i : items(menu)) {
            labels.add(i.getLabel());
        }
        for (final int id : new int[] {1045, 1046, 800, 293, 1007, 707, 706, 705, 704}) {
            assertTrue(labels.contains(Messages.get(id)), Messages.get(id));
        }

        final boolean manual = main.profile.manualMode;
        toggle(item(menu, Messages.get(704)));
        assertEquals(!manual, main.profile.manualMode);
        assertSame(manual ? main.trayController.defaultIcon : main.trayController.manualIcon, icon.getImage());
        // a double click on the icon switches back
        edt(() -> icon.getActionListeners()[0].actionPerformed(MainFrame.EMPTY_EVENT));
        assertEquals(manual, main.profile.manualMode);
        toggle(item(icon.getPopupMenu(), "Beta"));
        assertSame(second, main.profile);
        toggle(item(icon.getPopupMenu(), "Alpha"));

        // minimising hides the window to the tray only with that option on; the menu follows
        final CheckboxMenuItem shown = item(icon.getPopupMenu(), Messages.get(1046));
        shown.setState(false);
        edt(() -> main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_ICONIFIED)));
        assertTrue(main.frame.isVisible() && shown.getState());
        Config2.instance.keepAlive = true;
        edt(() -> main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(main.frame.isVisible());
        toggle(item(icon.getPopupMenu(), Messages.get(1046)));
        assertTrue(main.frame.isVisible());
    }
}
