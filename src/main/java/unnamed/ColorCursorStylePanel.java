/*
 * Settings sub-page with two independent checkboxes and a pair of radio choices, the second of
 * which takes free style text placed between style=" and " labels. buildComponents must run first,
 * since every other method dereferences the widgets it creates. loadValues copies a Profile into
 * the widgets. saveValues writes them back, then calls profile.updateProxyActive followed by
 * profile.updateStyle. isModified compares against the host's savedProfile, and control actions
 * recompute enabled states and refresh the host.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class ColorCursorStylePanel extends SubPage implements ActionListener {
    private TitledPanel enablePanel;
    private JCheckBox firstBox;
    private JCheckBox secondBox;
    private TitledPanel optionsPanel;
    /**
     * Two radio options; only index 1 unlocks valueField and its quote labels.
     */
    private JRadioButton[] choiceButtons;
    private JTextField valueField;
    private JLabel prefixLabel;
    private JLabel styleLabel;
    private JLabel suffixLabel;
    /**
     * Kept as the concrete owner type to reach host, its text source and savedProfile.
     */
    private DefaultSettingsPanel owner4;

    ColorCursorStylePanel(DefaultSettingsPanel owner) {
        super(owner);
        owner4 = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        updateEnabledState();
        owner4.host.refresh();
    }

    @Override
    public final void buildComponents() {
        firstBox = ComponentFactory.createCheckBox(this);
        secondBox = ComponentFactory.createCheckBox(this);
        choiceButtons = ComponentFactory.createRadioButtons(2, this);
        valueField = ComponentFactory.createTextField(owner4.host.textSource);
        prefixLabel = new JLabel("style=\"color:#1fb53b;cursor:crosshair;\"");
        styleLabel = new JLabel("style=\"");
        suffixLabel = new JLabel("\"");
        CellConstraints constraints;
        FormLayout layout = new FormLayout("p", "p, 3dlu, p");
        enablePanel = new TitledPanel(layout);
        enablePanel.add(firstBox, (constraints = new CellConstraints()).xy(1, 1));
        enablePanel.add(secondBox, constraints.xy(1, 3));
        layout = new FormLayout("p", "p, 3dlu, p");
        JPanel panel;
        (panel = new JPanel(layout)).setOpaque(false);
        panel.add(choiceButtons[0], constraints.xy(1, 1));
        panel.add(choiceButtons[1], constraints.xy(1, 3));
        // The top row spans all five columns for the fixed sample label, and the second row holds
        // style=", the growing field and the closing quote.
        layout = new FormLayout("min, 3dlu, p:g, 3dlu, min", "p, 3dlu, p");
        JPanel panel1;
        (panel1 = new JPanel(layout)).setOpaque(false);
        panel1.add(prefixLabel, constraints.xyw(1, 1, 5));
        panel1.add(styleLabel, constraints.xy(1, 3));
        panel1.add(valueField, constraints.xy(3, 3));
        panel1.add(suffixLabel, constraints.xy(5, 3));
        layout = new FormLayout("p, 3dlu, p:g", "p");
        optionsPanel = new TitledPanel(layout);
        optionsPanel.add(panel, constraints.xy(1, 1));
        optionsPanel.add(panel1, constraints.xy(3, 1));
        layout = new FormLayout("p:g", "p, p, 10dlu, p");
        contentPanel.setLayout(layout);
        contentPanel.add(header, constraints.xy(1, 1));
        contentPanel.add(enablePanel, constraints.xy(1, 2));
        contentPanel.add(optionsPanel, constraints.xy(1, 4));
    }

    private void updateEnabledState() {
        // The options are usable if either checkbox is ticked. For example, first off, second on
        // and choice 0 selected leaves the choices enabled but greys the text field and its
        // labels.
        boolean flag = firstBox.isSelected() || secondBox.isSelected();
        ComponentFactory.setEnabledState(optionsPanel, flag);
        ComponentFactory.setEnabledState(choiceButtons[0], flag);
        ComponentFactory.setEnabledState(prefixLabel, flag);
        ComponentFactory.setEnabledState(choiceButtons[1], flag);
        // The text field and its labels additionally require radio choice 1.
        if (flag && !choiceButtons[1].isSelected()) {
            flag = false;
        }
        ComponentFactory.setEnabledState(valueField, flag);
        ComponentFactory.setEnabledState(styleLabel, flag);
        ComponentFactory.setEnabledState(suffixLabel, flag);
    }

    @Override
    protected final void saveValues(Profile profile) {
        profile.manualEnabled = firstBox.isSelected();
        profile.autoEnabled = secondBox.isSelected();
        // The selected radio index is stored here and used directly as an array index on load.
        profile.styleIndex = ComponentFactory.selectedIndex(choiceButtons);
        profile.highlightStyle = ComponentFactory.textOf(valueField);
        // Both profile updates run only after all four fields are assigned, with the proxy update
        // first.
        profile.updateProxyActive();
        profile.updateStyle();
    }

    @Override
    protected final void loadValues(Profile profile) {
        firstBox.setSelected(profile.manualEnabled);
        secondBox.setSelected(profile.autoEnabled);
        // styleIndex must be 0 or 1, or this access throws.
        choiceButtons[profile.styleIndex].setSelected(true);
        valueField.setText(profile.highlightStyle);
        // setSelected fires no ActionEvent, so the enabled states are recomputed here.
        updateEnabledState();
    }

    @Override
    public final boolean isModified(Profile profile) {
        Profile profile1 = ((AppHost) owner4.host).savedProfile;
        boolean flag = true;
        // A difference in either checkbox or in the chosen index marks the page modified without
        // comparing text. Otherwise changeDetector judges highlightStyle.
        if (profile1.manualEnabled == profile.manualEnabled && profile1.autoEnabled == profile.autoEnabled && profile1.styleIndex == profile.styleIndex) {
            ChangeDetector changeDetector = AppConfig.changeDetector;
            flag = changeDetector.differs(profile1.highlightStyle, profile.highlightStyle);
        }
        // The result is cached in the inherited modified field as well as returned.
        modified = flag;
        return flag;
    }

    @Override
    public final void registerComponents() {
        idRegistry.register(header, 963);
        enablePanel.setTitle(962, 961);
        idRegistry.register(firstBox, 960);
        idRegistry.register(secondBox, 959);
        optionsPanel.setTitle(958, 957);
        idRegistry.register(choiceButtons[0], 956, 955);
        idRegistry.register(choiceButtons[1], 954, 953);
        // The text field is registered with a literal string instead of a message id.
        idRegistry.register(valueField, "style");
    }

    @Override
    public final int getTitleId() {
        return 965;
    }

    @Override
    public final String[] getKeywords() {
        return LocalizedLabels.markerLocalLink;
    }

    @Override
    public final int getDescriptionId() {
        return 964;
    }

    @Override
    public final String toString() {
        return Messages.get(966);
    }
}
