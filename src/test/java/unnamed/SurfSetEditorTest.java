package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.field;
import static unnamed.OptionsFixture.select;

import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The surf-set editor (AppHost): the pages of the current surf set, stored in its .surfSet file. */
class SurfSetEditorTest {

    private AppHost editor;
    private Profile profile;

    @BeforeAll
    static void folders() throws Exception {
        OptionsFixture.folders();
    }

    @BeforeEach
    void open() throws Exception {
        this.profile = new Profile("EditorTest");
        this.profile.directories = new File[] {Config2.instance.reportDir};
        Config2.instance.host2 = this.profile;
        this.editor = edt(() -> new AppHost(new JFrame(), new Rectangle()));
        edt(() -> this.editor.open(0));
    }

    @AfterEach
    void close() throws Exception {
        edt(() -> this.editor.dispose());
    }

    private Profile reread() {
        final Profile copy = new Profile("EditorTest");
        assertEquals(2, new SurfSetFile().check(SurfSetFile.surfSetDir, "EditorTest.surfSet",
            "MM3-WebAssistant SurfSet ", 2, copy));
        return copy;
    }

    /** Surf mode and upstream HTTP proxy go into the surf set at once and into its file. */
    @Test
    void okStoresTheSurfSet() throws Exception {
        final boolean online = this.profile.manualMode;
        final OptionsPanel mode = select(this.editor, OptionsPanel.class);
        final JRadioButton[] modes = field(mode, "radioButtons");
        final ProxyOptionsPanel proxy = select(this.editor, ProxyOptionsPanel.class);
        final JCheckBox http = field(proxy, "httpCheckBox");
        final JTextField host = field(proxy, "httpHostField");
        final JTextField port = field(proxy, "httpPortField");
        edt(() -> {
            modes[online ? 0 : 1].doClick();
            http.doClick();
            host.setText("127.0.0.1");
            port.setText("3128");
        });
        final JButton ok = field(this.editor, "okButton");
        edt(() -> ok.doClick());

        assertEquals(!online, this.profile.manualMode);
        assertTrue(this.profile.httpEnabled);
        assertNotNull(this.profile.httpEndpoint, "the proxy uses the new upstream proxy at once");
        assertEquals(3128, this.profile.httpEndpoint.port);
        final Profile reread = reread();
        assertEquals(!online, reread.manualMode);
        assertEquals("127.0.0.1", reread.httpHost);
        assertEquals(3128, reread.httpPort);
    }

    /** The NTLM domain and workstation are loaded, stored and compared like the other proxy values. */
    @Test
    void ntlmDomainAndWorkstationAreKept() throws Exception {
        this.profile.httpDomain = "CORP";
        edt(() -> this.editor.dispose());
        this.editor = edt(() -> new AppHost(new JFrame(), new Rectangle()));
        edt(() -> this.editor.open(0));
        final ProxyOptionsPanel proxy = select(this.editor, ProxyOptionsPanel.class);
        final JTextField domain = field(proxy, "httpSocksUserField");
        final JTextField workstation = field(proxy, "httpsSocksPasswordField");
        final JButton apply = field(this.editor, "applyButton");
        assertEquals("CORP", edt(() -> domain.getText()), "loaded, not emptied");
        assertFalse(apply.isEnabled());
        edt(() -> workstation.setText("PC7"));
        assertTrue(apply.isEnabled(), "a changed workstation counts as a change");
        edt(() -> apply.doClick());
        assertEquals("PC7", this.profile.httpsWorkstation);
        final Profile reread = reread();
        assertEquals("CORP", reread.httpDomain);
        assertEquals("PC7", reread.httpsWorkstation);
    }

    /** After a bookmark scan (ruleMode 1, no system rules) ticking the store box enables Apply. */
    @Test
    void storeBoxAfterAScanCountsAsAChange() throws Exception {
        this.profile.useSystemRules = false;
        this.profile.ruleMode = 1;
        edt(() -> this.editor.dispose());
        this.editor = edt(() -> new AppHost(new JFrame(), new Rectangle()));
        edt(() -> this.editor.open(0));
        final JCheckBox store = field(select(this.editor, SortedTablePanel.class), "enableCheck");
        edt(() -> store.doClick());
        assertTrue(((JButton) field(this.editor, "applyButton")).isEnabled());
    }

    /** A surf-set file without folders gets the cache archive folder; its folder page then shows it. */
    @Test
    void surfSetWithoutFoldersGetsTheArchiveFolder() throws Exception {
        Config2.instance.baseDir = new File(Config2.instance.reportDir, "CacheArchive");
        SurfSetFile.surfSetDir.mkdirs();
        Files.write(new File(SurfSetFile.surfSetDir, "NoFolders.surfSet").toPath(),
            "MM3-WebAssistant SurfSet 2\r\nisOnline=yes\r\n".getBytes(StandardCharsets.US_ASCII));
        final Profile bare = new Profile("NoFolders");
        new SurfSetFile().check(SurfSetFile.surfSetDir, "NoFolders.surfSet", "MM3-WebAssistant SurfSet ", 2, bare);
        assertArrayEquals(new File[] {Config2.instance.baseDir}, bare.directories);
        edt(() -> this.editor.dispose());
        Config2.instance.host2 = bare;
        this.editor = edt(() -> new AppHost(new JFrame(), new Rectangle()));
        final FileListPanel folders = select(this.editor, FileListPanel.class);
        assertEquals(Config2.instance.baseDir, ((TableRow) ((FileTableModel) field(folders, "fileTableModel")).getRow(0)).file);
    }

    /** A filter set whose rule has empty parts can be chosen; the folder page shows the folder's path. */
    @Test
    void filterSetWithEmptyPartsAndFolderPath() throws Exception {
        final List rules = new ArrayList();
        rules.add(new AdvertisingRule("*.domain.*"));
        AdvertisingCodec.store.put("Ads", rules);
        AdvertisingCodec.instance.setDefault(false);
        final ListEditorPanel filter = select(this.editor, ListEditorPanel.class);
        final JTable sets = field(filter, "table");
        // as after the rule table's first paint
        StyledCellRenderer.fontMetrics = sets.getFontMetrics(sets.getFont());
        edt(() -> sets.setValueAt(Boolean.TRUE, 0, 0));
        assertTrue(((JButton) field(this.editor, "applyButton")).isEnabled());
        final JTable folders = field(select(this.editor, FileListPanel.class), "fileTable");
        assertEquals(Config2.instance.reportDir, folders.getValueAt(0, 1));
    }

    /** An HTTPS proxy port field left empty is stored as 443, the HTTPS default. */
    @Test
    void emptyHttpsPortIs443() throws Exception {
        final ProxyOptionsPanel proxy = select(this.editor, ProxyOptionsPanel.class);
        final JTextField port = field(proxy, "httpsPortField");
        edt(() -> port.setText(""));
        final JButton ok = field(this.editor, "okButton");
        edt(() -> ok.doClick());
        assertEquals(443, this.profile.httpsPort);
    }
}
