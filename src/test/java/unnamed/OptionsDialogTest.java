package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.field;
import static unnamed.OptionsFixture.find;
import static unnamed.OptionsFixture.select;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Options dialog (global settings) opened as the main window opens it. */
class OptionsDialogTest {

    private OptionsDialog dialog;

    @BeforeAll
    static void folders() throws Exception {
        OptionsFixture.folders();
    }

    @AfterEach
    void close() throws Exception {
        if (this.dialog != null) {
            edt(() -> this.dialog.dispose());
        }
    }

    /** Opens the dialog as MainFrame.showDialog does; returns the page that stands for the code. */
    private Object open(final int page) throws Exception {
        this.dialog = edt(() -> new OptionsDialog(new JFrame(), new Rectangle()));
        return edt(() -> this.dialog.open(page));
    }

    private void press(final String button) throws Exception {
        final JButton b = field(this.dialog, button);
        edt(() -> b.doClick());
    }

    /** Values changed on several pages are stored by OK and read back from the option file. */
    @Test
    void okSavesTheOptionFile() throws Exception {
        final ProxySettings before = Config2.instance.copy();
        open(0);
        final ProxyFilePanel browser = select(this.dialog, ProxyFilePanel.class);
        final JCheckBox startPage = field(browser, "enableCheckBox");
        final JTextField startUrl = field(browser, "urlField");
        final SingleOptionPanel popups = select(this.dialog, SingleOptionPanel.class);
        final JCheckBox popupBox = field(popups, "checkBox");
        final LanguagePanel fonts = select(this.dialog, LanguagePanel.class);
        final JComboBox<?> fontCombo = field(fonts, "languageCombo");
        edt(() -> {
            startPage.doClick();
            startUrl.setText("http://127.0.0.1/start.html");
            popupBox.doClick();
            fontCombo.setSelectedItem(Integer.valueOf(18));
        });
        assertTrue(((JButton) field(this.dialog, "applyButton")).isEnabled(), "a change enables Apply");
        press("okButton");

        assertEquals(!before.showHomePage, Config2.instance.showHomePage);
        assertEquals("http://127.0.0.1/start.html", Config2.instance.homeUrl);
        assertEquals(!before.showPopups, Config2.instance.showPopups);
        assertEquals(18, Config2.instance.fontSize);
        assertFalse(this.dialog.isDisplayable(), "OK closes the dialog");

        final ProxySettings reread = before.copy();
        new OptionStore().loadVersion(OptionStore.configDir, OptionStore.NAME, OptionStore.HEADER,
            OptionStore.VERSION, reread);
        assertEquals(Config2.instance.showHomePage, reread.showHomePage);
        assertEquals("http://127.0.0.1/start.html", reread.homeUrl);
        assertEquals(18, reread.fontSize);
    }

    /** The navigation pages set the values that the navigation pages of the proxy read. */
    @Test
    void navigationOptionsReachTheirReaders() throws Exception {
        final boolean subdirectories = Config2.instance.subdirectories;
        open(0);
        final ListOptionsPage domains = select(this.dialog, ListOptionsPage.class);
        final GeneralOptionsPage folders = select(this.dialog, GeneralOptionsPage.class);
        final JTextField compact = field(domains, "rangeField1");
        final JTextField namesOnly = field(domains, "sizeField");
        final JCheckBox subfolders = field(folders, "mergeBox");
        edt(() -> {
            compact.setText("30");
            namesOnly.setText("70");
            subfolders.doClick();
        });
        press("okButton");
        assertEquals(30, Config2.instance.listingThreshold);
        assertEquals(70, Config2.instance.groupThreshold);
        assertEquals(!subdirectories, Config2.instance.subdirectories);
    }

    /** Cancel drops the edits; the settings stay as they were. */
    @Test
    void cancelChangesNothing() throws Exception {
        final boolean home = Config2.instance.showHomePage;
        final int port = Config2.instance.port;
        open(0);
        final ProxyFilePanel browser = select(this.dialog, ProxyFilePanel.class);
        final ServerAddressPanel address = select(this.dialog, ServerAddressPanel.class);
        final JCheckBox startPage = field(browser, "enableCheckBox");
        final JTextField portField = field(address, "portField");
        edt(() -> {
            startPage.doClick();
            portField.setText("9123");
        });
        press("cancelButton");
        assertEquals(home, Config2.instance.showHomePage);
        assertEquals(port, Config2.instance.port);
    }

    /** Undoing an edit makes Apply unavailable again: the change check compares with the stored values. */
    @Test
    void applyFollowsTheChangeCheck() throws Exception {
        open(0);
        final ServerAddressPanel address = select(this.dialog, ServerAddressPanel.class);
        final JTextField portField = field(address, "portField");
        final JButton apply = field(this.dialog, "applyButton");
        final String port = Integer.toString(Config2.instance.port);
        edt(() -> portField.setText("9124"));
        assertTrue(apply.isEnabled());
        edt(() -> portField.setText(port));
        assertFalse(apply.isEnabled());
    }

    /** With the stored "add text after the domain name" off, the text field loads disabled. */
    @Test
    void suffixFieldLoadsDisabledWhenTheToggleIsOff() throws Exception {
        final boolean old = Config2.instance.confirmExit;
        Config2.instance.confirmExit = false;
        try {
            open(0);
            final ListOptionsPage domains = select(this.dialog, ListOptionsPage.class);
            assertFalse(((JTextField) field(domains, "suffixField")).isEnabled());
        }
        finally {
            Config2.instance.confirmExit = old;
        }
    }

    /** The update page's registration view shows the stored registration and re-reads it on Refresh. */
    @Test
    void registrationViewRefreshes() throws Exception {
        final File stored = FeatureFlags.registrationFile();
        try {
            final Object page = open(22);
            assertSame(UpdateStatusPanel.class, page.getClass());
            final TitledPanel details = field(page, "detailsPanel");
            assertTrue(labels(details).contains(FeatureFlags.registration.getLicense()));
            assertFalse(labels(details).stream().anyMatch(t -> t.contains("Test Company")));

            FeatureFlags.registration.setCompany("Test Company");
            FeatureFlags.save();
            FeatureFlags.registration.setCompany(null);
            final JButton refresh = field(page, "refreshButton");
            edt(() -> refresh.doClick());
            OptionsFixture.waitFor(() -> labels(details).contains("Test Company"));
        }
        finally {
            stored.delete();
            FeatureFlags.load();
        }
    }

    /**
     * In an evaluation the registration view's button opens the registration form of the
     * wizard; what the wizard stores stays when it closes.
     */
    @Test
    void registrationButtonOpensTheWizardForm() throws Exception {
        ArchiveFixture.evaluation();
        try {
            final UpdateStatusPanel page = (UpdateStatusPanel) open(22);
            edt(() -> page.skipButton.doClick());
            OptionsFixture.waitFor(() -> wizard() != null);
            assertTrue(labels(wizard()).contains(Messages.get(524) + ":"), "the registration form");
            final JTextField email = WizardDriver.all(wizard(), JTextField.class).stream()
                    .filter(f -> f.getDocument() instanceof ChangeTracker).findFirst().get();
            edt(() -> email.setText("again@example.org"));
            final PageNavigator nav = WizardDriver.find(wizard(), BasePanel.class, null).wizard.controller;
            Config2.instance.statusUrl = "http://127.0.0.1:" + WizardDriver.freePort() + "/status";
            WizardDriver.click(nav.controller.okButton);
            WizardDriver.answer(Messages.format(503));
            // no registration server listens there: the activation ends on the error page
            OptionsFixture.waitFor(() -> nav.pages[12] != null && nav.controller.currentPage == nav.pages[12]);
            edt(() -> wizard().dispose());
            // the button's task ends (view rebuilt) before the check
            OptionsFixture.waitFor(() -> wizard() == null);
            edt(() -> page.panel.revalidate());
            assertTrue(Files.readString(FeatureFlags.registrationFile().toPath()).contains("email=again@example.org"));
            assertEquals("again@example.org", FeatureFlags.registration.getEmail());
        }
        finally {
            FeatureFlags.registrationFile().delete();
            FeatureFlags.load();
        }
    }

    private static ValidatingDialog wizard() {
        for (final java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof ValidatingDialog && w.isShowing()) {
                return (ValidatingDialog) w;
            }
        }
        return null;
    }

    /** Every page of every topic can be built and labelled. */
    @Test
    void allPagesBuild() throws Exception {
        open(0);
        for (final Class<? extends Page> type : List.of(AdvancedPage.class, ModesPage.class,
                TabbedSettingsPanel.class, ProxyPrefsDialog.class)) {
            final Page composite = select(this.dialog, type);
            assertTrue(composite.isBuilt());
            for (final Page section : ((AppConfig) composite).pages) {
                assertTrue(section.isBuilt() || !section.isApplicable(), section.getClass().getName());
            }
        }
        assertNotNull(find(this.dialog, JButton.class));
    }

    private static List<String> labels(final java.awt.Container container) {
        final List<String> texts = new ArrayList<String>();
        for (final Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            }
            if (c instanceof java.awt.Container) {
                texts.addAll(labels((java.awt.Container) c));
            }
        }
        return texts;
    }
}
