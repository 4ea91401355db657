/*
 * A preferences section for history options: seven controls map one to one onto seven
 * ProxySettings fields, loaded by onReset, written by onPrepare and compared by handleEvent.
 * buildComponents stacks five titled groups vertically. When isCompact is false, which is whenever
 * FeatureFlags.historyEnabled is false, it adds a sixth group of status text and disables every
 * control in the main and history groups. In that same mode updateEnabledState does nothing, so
 * those controls stay disabled. registerComponents builds one base address from the settings and
 * derives three note texts from it.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

final class HistoryPanel extends SectionPanel implements Configurable, ActionListener {
    private ProxyPrefsDialog owner;
    /**
     * Drives the enablement of serverCombo and serverLabel; action events come to this panel.
     */
    private JCheckBox enableCheck;
    /**
     * When selected, it disables stripImagesCheck and stripObjectsCheck; action events come to
     * this panel.
     */
    private JCheckBox sameHostCheck;
    private JCheckBox stripImagesCheck;
    private JCheckBox stripObjectsCheck;
    private JCheckBox stripScriptsCheck;
    private JCheckBox stripSoundsCheck;
    private JLabel serverLabel;
    /**
     * Its selected index, not its item, is what onPrepare stores in logRotation.
     */
    private JComboBox serverCombo;
    private JEditorPane serverNote;
    private JEditorPane offlineNote;
    private JEditorPane notFoundNote;
    private JEditorPane domainNote;
    private JEditorPane defaultNote;
    private TitledPanel mainGroup;
    private TitledPanel historyGroup;
    private TitledPanel soundsGroup;
    private TitledPanel domainGroup;
    private TitledPanel defaultNoteGroup;

    /**
     * Item order must match indices 0, 1, 2, because the combo's selected index is stored directly
     * in logRotation.
     */
    private final ChoiceOption[] serverItems = {new IndexedChoiceOption(0, 778), new IndexedChoiceOption(1, 777), new IndexedChoiceOption(2, 776)};

    HistoryPanel(ProxyPrefsDialog parent) {
        super(parent);
        owner = parent;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Only these two boxes were built with this panel as listener, and only they change other
        // controls' enablement; any other source is ignored.
        if (enableCheck == source || sameHostCheck == source) {
            updateEnabledState();
            owner.window.refresh();
        }
    }

    @Override
    public final void buildComponents() {
        enableCheck = ComponentFactory.checkBox(this);
        serverNote = ComponentFactory.editorPane(true, 0, 0);
        serverLabel = new JLabel();
        serverCombo = new JComboBox<>(serverItems);
        serverCombo.addActionListener(owner.window.listener);
        serverCombo.setOpaque(false);
        // Links the combo with serverLabel, whose text is bound later in registerComponents.
        ComponentFactory.link(serverCombo, serverLabel);
        stripScriptsCheck = ComponentFactory.checkBox(owner.window.listener);
        notFoundNote = ComponentFactory.editorPane(true, 0, 0);
        sameHostCheck = ComponentFactory.checkBox(this);
        stripImagesCheck = ComponentFactory.checkBox(owner.window.listener);
        stripObjectsCheck = ComponentFactory.checkBox(owner.window.listener);
        offlineNote = ComponentFactory.editorPane(true, 0, 0);
        stripSoundsCheck = ComponentFactory.checkBox(owner.window.listener);
        domainNote = ComponentFactory.editorPane(false, 0, 0);
        defaultNote = ComponentFactory.editorPane(false, 0, 0);
        
        CellConstraints cc = new CellConstraints();
        
        // Columns are a 10dlu indent, the combo, a gap, the combo label, a growing filler, a gap
        // and a right-aligned note column. Boxes span columns 1–5 so their notes land in column 7.
        FormLayout mainLayout = new FormLayout("10dlu, p, 3dlu, p, f:p:g, 3dlu, r:p", "p, 3dlu, p, 3dlu, p");
        mainGroup = new TitledPanel(mainLayout);
        mainGroup.add(enableCheck, cc.xyw(1, 1, 5));
        mainGroup.add(serverNote, cc.xy(7, 1));
        mainGroup.add(serverCombo, cc.xy(2, 3));
        mainGroup.add(serverLabel, cc.xy(4, 3));
        mainGroup.add(stripScriptsCheck, cc.xyw(1, 5, 5));
        mainGroup.add(notFoundNote, cc.xy(7, 5));

        FormLayout historyLayout = new FormLayout("10dlu, p, 3dlu, r:p:g", "p, 3dlu, p, 3dlu, p");
        // Forces rows 1, 3 and 5 to share one height, so the three box rows line up evenly even
        // though one row also holds a note.
        historyLayout.setRowGroups(new int[][]{{1, 3, 5}});
        historyGroup = new TitledPanel(historyLayout);
        historyGroup.add(sameHostCheck, cc.xyw(1, 1, 2));
        historyGroup.add(offlineNote, cc.xy(4, 1));
        historyGroup.add(stripImagesCheck, cc.xy(2, 3));
        historyGroup.add(stripObjectsCheck, cc.xy(2, 5));

        FormLayout soundsLayout = new FormLayout("p:g", "p");
        soundsGroup = new TitledPanel(soundsLayout);
        soundsGroup.add(stripSoundsCheck, cc.xy(1, 1));

        FormLayout domainLayout = new FormLayout("p:g", "p");
        domainGroup = new TitledPanel(domainLayout);
        domainGroup.add(domainNote, cc.xy(1, 1));

        FormLayout defaultNoteLayout = new FormLayout("p:g", "p");
        defaultNoteGroup = new TitledPanel(defaultNoteLayout);
        defaultNoteGroup.add(defaultNote, cc.xy(1, 1));

        // Eight rows: title, main group, 10dlu, history group, 10dlu, sounds group, 15dlu, domain
        // group.
        FormLayout contentLayout = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p, 15dlu, p");
        panel.setLayout(contentLayout);
        panel.add(title, cc.xy(1, 1));
        panel.add(mainGroup, cc.xy(1, 2));
        panel.add(historyGroup, cc.xy(1, 4));
        panel.add(soundsGroup, cc.xy(1, 6));
        panel.add(domainGroup, cc.xy(1, 8));
        
        // Appends rows 9 (15dlu), 10 (p) and 11 (3dlu) and puts defaultNoteGroup in row 10. The
        // sounds and domain groups stay enabled.
        if (!isCompact()) {
            contentLayout.appendRow(RowSpec.decode("15dlu"));
            contentLayout.appendRow(RowSpec.decode("p"));
            contentLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(defaultNoteGroup, cc.xy(1, 10));
            ComponentFactory.setEnabledState(mainGroup, false);
            ComponentFactory.setEnabledState(enableCheck, false);
            ComponentFactory.setEnabledState(serverNote, false);
            ComponentFactory.setEnabledState(serverLabel, false);
            ComponentFactory.setEnabledState(serverCombo, false);
            ComponentFactory.setEnabledState(stripScriptsCheck, false);
            ComponentFactory.setEnabledState(notFoundNote, false);
            ComponentFactory.setEnabledState(historyGroup, false);
            ComponentFactory.setEnabledState(sameHostCheck, false);
            ComponentFactory.setEnabledState(offlineNote, false);
            ComponentFactory.setEnabledState(stripImagesCheck, false);
            ComponentFactory.setEnabledState(stripObjectsCheck, false);
        }
    }

    private void updateEnabledState() {
        // Guarded by the same flag that isCompact returns, so in non-compact mode the controls
        // disabled in buildComponents are never re-enabled.
        if (FeatureFlags.historyEnabled) {
            boolean enableServer = enableCheck.isSelected();
            ComponentFactory.setEnabledState(serverLabel, enableServer);
            ComponentFactory.setEnabledState(serverCombo, enableServer);
            // Example: sameHostCheck selected gives false, disabling both dependent boxes;
            // clearing it enables them again.
            boolean enableImages = (!sameHostCheck.isSelected());
            ComponentFactory.setEnabledState(stripObjectsCheck, enableImages);
            ComponentFactory.setEnabledState(stripImagesCheck, enableImages);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings config) {
        config.historyOnline = enableCheck.isSelected();
        // getSelectedIndex returns -1 when nothing is selected, and that -1 is stored as is.
        config.logRotation = serverCombo.getSelectedIndex();
        config.historyOffline = sameHostCheck.isSelected();
        // The mapping is not by position: stripImagesCheck feeds historyOfflineFormPost,
        // stripObjectsCheck feeds historyOfflineFormGet and stripScriptsCheck feeds
        // historyFileNotFound.
        config.historyOfflineFormPost = stripImagesCheck.isSelected();
        config.historyOfflineFormGet = stripObjectsCheck.isSelected();
        config.historyFileNotFound = stripScriptsCheck.isSelected();
        config.stripSounds = stripSoundsCheck.isSelected();
    }

    @Override
    protected final void onReset(ProxySettings config) {
        enableCheck.setSelected(config.historyOnline);
        // logRotation must lie within -1 to 2, because JComboBox.setSelectedIndex throws
        // IllegalArgumentException otherwise.
        serverCombo.setSelectedIndex(config.logRotation);
        stripScriptsCheck.setSelected(config.historyFileNotFound);
        sameHostCheck.setSelected(config.historyOffline);
        stripImagesCheck.setSelected(config.historyOfflineFormPost);
        stripObjectsCheck.setSelected(config.historyOfflineFormGet);
        stripSoundsCheck.setSelected(config.stripSounds);
        // setSelected on the boxes fires no ActionEvent, so dependent enablement must be
        // recomputed here after loading.
        updateEnabledState();
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // Result is also kept in the inherited changed field; any one of the seven fields
        // differing makes it true.
        return changed = settings.historyOnline != current.historyOnline || settings.logRotation != current.logRotation || settings.historyFileNotFound != current.historyFileNotFound || settings.historyOffline != current.historyOffline || settings.historyOfflineFormPost != current.historyOfflineFormPost || settings.historyOfflineFormGet != current.historyOfflineFormGet || settings.stripSounds != current.stripSounds;
    }

    @Override
    public final void registerComponents() {
        localizer.bind(title, 782);
        // base address of the proxy's history pages
        StringBuilder sb = new StringBuilder(40).append("http://");
        // The settings object writes its address into sb between the scheme and the path, so sb
        // ends with /history/ before any page name is added.
        settings.appendAddress(sb);
        sb.append("/history/");
        mainGroup.setTitle(781, 781);
        localizer.bind(enableCheck, 780);
        // The new builder copies sb's text before appending, so sb stays unchanged for the
        // notFoundNote and offlineNote texts built the same way.
        localizer.bind(serverNote, Messages.get(770, new StringBuilder(60).append(sb).append("online").toString()), null);
        localizer.bind(serverLabel, 779);
        localizer.bind(stripScriptsCheck, 775);
        localizer.bind(notFoundNote, Messages.get(770, new StringBuilder(70).append(sb).append("fileNotFound").toString()), null);
        historyGroup.setTitle(774, 774);
        localizer.bind(sameHostCheck, 773);
        localizer.bind(stripImagesCheck, 772);
        localizer.bind(stripObjectsCheck, 771);
        localizer.bind(offlineNote, Messages.get(770, new StringBuilder(60).append(sb).append("offline").toString()), null);
        soundsGroup.setTitle(768, 768);
        localizer.bind(stripSoundsCheck, 663, 662);
        domainGroup.setTitle(755, 755);
        // The domain note is formatted from settings.fullDomain with key 769, not from the history
        // address.
        localizer.bind(domainNote, Messages.get(769, settings.fullDomain), null);
        defaultNoteGroup.setTitle(792, 792);
        // Shown only in non-compact mode, where defaultNoteGroup is added to the layout.
        localizer.bind(defaultNote, BasePanel.getStatusId());
    }

    @Override
    public final boolean isCompact() {
        // Ties layout mode to the history flag: true keeps the five-group layout with working
        // controls, and false adds the status group and disables the main and history groups.
        return FeatureFlags.historyEnabled;
    }

    @Override
    public final int getTitleKey() {
        return 784;
    }

    @Override
    public final int getHelpKey() {
        return 783;
    }

    @Override
    public final String[] getResourceKeys() {
        return LocalizedLabels.urlHistory;
    }
}
