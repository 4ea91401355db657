package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.waitFor;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The proxy's settings page with the main window open: ?gui= opens the options dialog, the
 * surf-set editor, the window and the mirror tool; the Professional form offers the surf sets, and
 * ?surfSet= makes another surf set current.
 */
class SettingsPageWindowsTest {

    @Test
    void guiOpensTheWindowsAndSurfSetSwitches() throws Exception {
        OptionsFixture.folders();
        Messages.texts = TextLoader.load(SettingsPageWindowsTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        ArchiveFixture.evaluation();
        final Config2 c = Config2.instance;
        c.baseDir = new File(c.reportDir, "CacheArchive");
        final Profile first = c.output.addProfile(null, "Alpha");
        final Profile second = c.output.addProfile(null, "Beta");
        first.directories = second.directories = new File[] {c.baseDir};
        c.output.setSelectedItem(first);
        c.host2 = first;
        c.port = WizardDriver.freePort();
        final ListenerThread listener = new ListenerThread("127.0.0.1", c.port);
        listener.setDaemon(true);
        listener.start();
        final Thread init = new InitThread();
        init.start();
        init.join();
        final MainFrame main = (MainFrame) Logger.instance;
        edt(() -> main.frame.setVisible(false));

        for (final String gui : new String[] {"option", "surfSet", "mainMenu", "mirror"}) {
            ProxyPagesTest.ask(c.port, "GET /?gui=" + gui + " HTTP/1.0");
        }
        waitFor(() -> !main.dialogAction.isEnabled() && main.auxWindow != null && main.frame.isVisible()
                && !main.startAction.isEnabled());
        final String form = ProxyPagesTest.ask(c.port, "GET /config HTTP/1.0");
        assertTrue(form.contains("<select name='surfSet' onchange") && form.contains("name='isGZip'"), form);
        ProxyPagesTest.ask(c.port, "GET /config?surfSet=Beta HTTP/1.0");
        waitFor(() -> c.host2 == second && main.profile == second);
    }
}
