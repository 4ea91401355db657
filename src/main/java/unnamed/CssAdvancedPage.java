/*
 * Settings sub-page with a mode combo, four radio buttons, an enable checkbox with three dependent
 * checkboxes, and two editor panes whose content is set in registerComponents. The values map onto
 * the profile's socksMode, socksPort and four bypass flags through saveValues and loadValues, and
 * isModified compares those six fields with the host's savedProfile. Only the combo and enableBox
 * report to actionPerformed. The radio buttons and three dependent boxes report to the host's
 * changeListener instead. FeatureFlags.advanced decides the mode: when it is false the build adds
 * a footer and disables all option controls, and when it is true updateEnabledState drives them
 * from the combo and enableBox.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class CssAdvancedPage extends SubPage implements ActionListener {
    private JCheckBox enableBox;
    private JCheckBox italicBox;
    private JCheckBox boldBox;
    private JCheckBox underlineBox;
    private JRadioButton[] radioButtons;
    private TooltipComboBox modeCombo;
    private TitledPanel mainPanel;
    private TitledPanel listPanel;
    private TitledPanel rightPanel;
    private TitledPanel editorPanel;
    private TitledPanel footerPanel;
    private JEditorPane htmlEditor;
    private JEditorPane previewEditor;
    private JLabel titleLabel;
    /**
     * Kept as the concrete owner type to reach host and its changeListener and savedProfile.
     */
    private CssOptionsPage owner6;

    CssAdvancedPage(CssOptionsPage owner) {
        super(owner);
        owner6 = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        updateEnabledState();
        owner6.host.refresh();
    }

    @Override
    public final void buildComponents() {
        titleLabel = new JLabel();
        modeCombo = new TooltipComboBox(Loadable.modeChoices);
        // A mode change must recompute which radio and check controls are usable.
        modeCombo.addActionListener(this);
        // These four radios report to the host's changeListener, not to actionPerformed, so
        // selecting one never re-runs updateEnabledState.
        radioButtons = ComponentFactory.createRadioButtons(4, owner6.host.changeListener);
        enableBox = ComponentFactory.createCheckBox(this);
        italicBox = ComponentFactory.createCheckBox(owner6.host.changeListener);
        boldBox = ComponentFactory.createCheckBox(owner6.host.changeListener);
        underlineBox = ComponentFactory.createCheckBox(owner6.host.changeListener);
        // Both panes are created empty, and their content comes from registerComponents.
        htmlEditor = ComponentFactory.createEditorPane(false, 0, 0);
        previewEditor = ComponentFactory.createEditorPane(false, 0, 0);
        CellConstraints constraints;
        FormLayout layout = new FormLayout("p", "p, 3dlu, p, 3dlu, p, 3dlu, p");
        // The row group forces rows 1, 3, 5 and 7 to share one height.
        layout.setRowGroups(new int[][]{{1, 3, 5, 7}});
        listPanel = new TitledPanel(layout);
        listPanel.add(radioButtons[0], (constraints = new CellConstraints()).xy(1, 1));
        listPanel.add(radioButtons[1], constraints.xy(1, 3));
        listPanel.add(radioButtons[2], constraints.xy(1, 5));
        listPanel.add(radioButtons[3], constraints.xy(1, 7));
        // The 10dlu first column indents bold, italic and underline beneath enableBox, which spans
        // both columns.
        layout = new FormLayout("10dlu, p", "p, 3dlu, p, 3dlu, p, 3dlu, p");
        layout.setRowGroups(new int[][]{{1, 3, 5, 7}});
        rightPanel = new TitledPanel(layout);
        rightPanel.add(enableBox, constraints.xyw(1, 1, 2));
        rightPanel.add(boldBox, constraints.xy(2, 3));
        rightPanel.add(italicBox, constraints.xy(2, 5));
        rightPanel.add(underlineBox, constraints.xy(2, 7));
        layout = new FormLayout("p, 10dlu, p:g", "p");
        JPanel panel;
        (panel = new JPanel(layout)).setOpaque(false);
        panel.add(listPanel, constraints.xy(1, 1));
        panel.add(rightPanel, constraints.xy(3, 1));
        // Row 1 pairs the title label with the mode combo, and row 3 spans all four columns with
        // the radio and checkbox panels side by side.
        layout = new FormLayout("p, 3dlu, p, p:g", "p, 10dlu, p");
        mainPanel = new TitledPanel(layout);
        mainPanel.add(titleLabel, constraints.xy(1, 1));
        mainPanel.add(modeCombo, constraints.xy(3, 1));
        mainPanel.add(panel, constraints.xyw(1, 3, 4));
        layout = new FormLayout("p:g", "p");
        editorPanel = new TitledPanel(layout);
        editorPanel.add(htmlEditor, constraints.xy(1, 1));
        layout = new FormLayout("p:g", "p");
        footerPanel = new TitledPanel(layout);
        footerPanel.add(previewEditor, constraints.xy(1, 1));
        // The base rows are header, main panel, a 15dlu gap and the editor panel.
        layout = new FormLayout("p:g", "p, p, 15dlu, p");
        contentPanel.setLayout(layout);
        contentPanel.add(header, constraints.xy(1, 1));
        contentPanel.add(mainPanel, constraints.xy(1, 2));
        contentPanel.add(editorPanel, constraints.xy(1, 4));
        // isLegacyMode returns FeatureFlags.advanced, so this branch runs when that flag is false.
        // It appends a 15dlu gap, a footer row and a 3dlu pad, places footerPanel in row 6, and
        // disables every option control. updateEnabledState does nothing in that case, so the
        // controls stay disabled.
        if (!isLegacyMode()) {
            layout.appendRow(RowSpec.decode("15dlu"));
            layout.appendRow(RowSpec.decode("p"));
            layout.appendRow(RowSpec.decode("3dlu"));
            contentPanel.add(footerPanel, constraints.xy(1, 6));
            ComponentFactory.setEnabledState(mainPanel, false);
            ComponentFactory.setEnabledState(titleLabel, false);
            ComponentFactory.setEnabledState(modeCombo, false);
            ComponentFactory.setEnabledState(panel, false);
            ComponentFactory.setEnabledState(listPanel, false);
            ComponentFactory.setEnabledState(radioButtons[0], false);
            ComponentFactory.setEnabledState(radioButtons[1], false);
            ComponentFactory.setEnabledState(radioButtons[2], false);
            ComponentFactory.setEnabledState(radioButtons[3], false);
            ComponentFactory.setEnabledState(rightPanel, false);
            ComponentFactory.setEnabledState(enableBox, false);
            ComponentFactory.setEnabledState(italicBox, false);
            ComponentFactory.setEnabledState(boldBox, false);
            ComponentFactory.setEnabledState(underlineBox, false);
        }
    }

    private void updateEnabledState() {
        // This runs only when FeatureFlags.advanced is true, the case in which buildComponents
        // left the controls enabled.
        if (FeatureFlags.advanced) {
            // Mode index 0 greys the radio group, its panel and enableBox.
            boolean flag = modeCombo.getSelectedIndex() > 0;
            ComponentFactory.setEnabledState(radioButtons[0], flag);
            ComponentFactory.setEnabledState(radioButtons[1], flag);
            ComponentFactory.setEnabledState(radioButtons[2], flag);
            ComponentFactory.setEnabledState(radioButtons[3], flag);
            ComponentFactory.setEnabledState(listPanel, flag);
            ComponentFactory.setEnabledState(enableBox, flag);
            ComponentFactory.setEnabledState(rightPanel, flag);
            // flag1 is true only when the mode is above 0 and enableBox is unchecked. For example,
            // mode 2 with enableBox checked greys bold, italic and underline.
            boolean flag1 = !flag || enableBox.isSelected() ? false : true;
            ComponentFactory.setEnabledState(italicBox, flag1);
            ComponentFactory.setEnabledState(boldBox, flag1);
            ComponentFactory.setEnabledState(underlineBox, flag1);
        }
    }

    @Override
    protected final void saveValues(Profile profile) {
        // The mode is read from the ComboModel's index field, while loadValues restores it with
        // setSelectedIndex.
        profile.socksMode = ((ComboModel) modeCombo.getModel()).index;
        profile.socksPort = ComponentFactory.selectedIndex(radioButtons);
        profile.localBypass = enableBox.isSelected();
        // boldBox maps to ipBypass and italicBox to domainBypass, and loadValues uses the same
        // pairing.
        profile.ipBypass = boldBox.isSelected();
        profile.domainBypass = italicBox.isSelected();
        profile.dnsBypass = underlineBox.isSelected();
    }

    @Override
    protected final void loadValues(Profile profile) {
        // modified is cleared before the widgets are refilled from the profile.
        modified = false;
        modeCombo.setSelectedIndex(profile.socksMode);
        // socksPort must lie in 0 to 3, or this access throws.
        radioButtons[profile.socksPort].setSelected(true);
        enableBox.setSelected(profile.localBypass);
        boldBox.setSelected(profile.ipBypass);
        italicBox.setSelected(profile.domainBypass);
        underlineBox.setSelected(profile.dnsBypass);
        // setSelected on the check boxes fires no ActionEvent, so the enabled states are
        // recomputed explicitly.
        updateEnabledState();
    }

    @Override
    public final boolean isModified(Profile profile) {
        Profile profile1 = ((AppHost) owner6.host).savedProfile;
        // All six fields are plain values compared with != and need no changeDetector, and any
        // single difference marks the page modified.
        return modified = profile1.socksMode != profile.socksMode ||
                profile1.socksPort != profile.socksPort ||
                profile1.localBypass != profile.localBypass ||
                profile1.ipBypass != profile.ipBypass ||
                profile1.domainBypass != profile.domainBypass ||
                profile1.dnsBypass != profile.dnsBypass;
    }

    @Override
    public final boolean isLegacyMode() {
        return FeatureFlags.advanced;
    }

    @Override
    public final void registerComponents() {
        idRegistry.register(header, 921);
        mainPanel.setTitle(920, 920);
        idRegistry.register(titleLabel, 919, 1053);
        idRegistry.register(modeCombo, 1053, -1);
        listPanel.setTitle(918, 918);
        idRegistry.register(radioButtons[0], 917);
        idRegistry.register(radioButtons[1], 916);
        idRegistry.register(radioButtons[2], 915);
        idRegistry.register(radioButtons[3], 914);
        rightPanel.setTitle(913, 913);
        idRegistry.register(enableBox, 912);
        idRegistry.register(italicBox, 911);
        idRegistry.register(boldBox, 910);
        idRegistry.register(underlineBox, 909);
        editorPanel.setTitle(755, 755);
        // The pane's text is message 908 formatted with the URL that fileStore resolves for
        // LocalizedLabels.mirror. CssOptionsPage.getHelpText builds the same string.
        idRegistry.register(htmlEditor, Messages.format(908, fileStore.resolveUrl(LocalizedLabels.mirror, null)), null);
        footerPanel.setTitle(792, 792);
        // The footer pane is registered with the id from BasePanel.getStatusId.
        idRegistry.register(previewEditor, BasePanel.getStatusId());
    }

    @Override
    public final int getTitleId() {
        return 922;
    }

    /**
     * This returns the same id as getTitleId.
     */
    @Override
    public final int getDescriptionId() {
        return 922;
    }

}
