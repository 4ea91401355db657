/*
 * Settings sub-page with one enable checkbox and a pair of radio choices, the second of which
 * takes free style text placed between literal style=" and " labels. buildComponents creates and
 * lays out the widgets, and must run before any other method because they all dereference those
 * widgets. loadValues copies a Profile into the widgets and saveValues writes them back, then
 * calls profile.updateHtmlPrefix. isModified compares a profile with the host's savedProfile.
 * Actions from the controls built with this panel as listener go to actionPerformed, which
 * recomputes enabled states and refreshes the host.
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

final class BackgroundStylePanel extends SubPage implements ActionListener {
    private TitledPanel enablePanel;
    private JCheckBox enableBox;
    private TitledPanel optionsPanel;
    /**
     * Two radio options; only index 1 unlocks valueField and its two quote labels.
     */
    private JRadioButton[] choiceButtons;
    private JTextField valueField;
    private JLabel prefixLabel;
    private JLabel styleLabel;
    private JLabel suffixLabel;
    /**
     * Kept as the concrete owner type so host, its text source and savedProfile can be reached.
     */
    private DefaultSettingsPanel owner3;

    BackgroundStylePanel(DefaultSettingsPanel owner) {
        super(owner);
        owner3 = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The enabled states are recomputed from the new selection, and then the host is asked to
        // refresh.
        updateEnabledState();
        owner3.host.refresh();
    }

    @Override
    public final void buildComponents() {
        enableBox = ComponentFactory.createCheckBox(this);
        choiceButtons = ComponentFactory.createRadioButtons(2, this);
        valueField = ComponentFactory.createTextField(owner3.host.textSource);
        prefixLabel = new JLabel("style=\"background-color:#9ce;\"");
        styleLabel = new JLabel("style=\"");
        suffixLabel = new JLabel("\"");
        CellConstraints constraints;
        FormLayout layout = new FormLayout("p", "p");
        enablePanel = new TitledPanel(layout);
        enablePanel.add(enableBox, (constraints = new CellConstraints()).xy(1, 1));
        layout = new FormLayout("p", "p, 3dlu, p");
        JPanel panel;
        (panel = new JPanel(layout)).setOpaque(false);
        panel.add(choiceButtons[0], constraints.xy(1, 1));
        panel.add(choiceButtons[1], constraints.xy(1, 3));
        // Five columns hold the style=" label, a growing text field and the closing quote label,
        // and row 1 spans all five for the fixed sample label.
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
        // Row 3 is a 10dlu gap separating the enable panel from the options panel.
        layout = new FormLayout("p:g", "p, p, 10dlu, p");
        contentPanel.setLayout(layout);
        contentPanel.add(header, constraints.xy(1, 1));
        contentPanel.add(enablePanel, constraints.xy(1, 2));
        contentPanel.add(optionsPanel, constraints.xy(1, 4));
    }

    private void updateEnabledState() {
        boolean flag = enableBox.isSelected();
        ComponentFactory.setEnabledState(optionsPanel, flag);
        ComponentFactory.setEnabledState(choiceButtons[0], flag);
        ComponentFactory.setEnabledState(prefixLabel, flag);
        ComponentFactory.setEnabledState(choiceButtons[1], flag);
        // The text field and its quote labels need both the enable box and choice 1. For example,
        // enable on with choice 0 selected leaves the choices usable but greys the field, and
        // enable off greys everything.
        if (flag && !choiceButtons[1].isSelected()) {
            flag = false;
        }
        ComponentFactory.setEnabledState(valueField, flag);
        ComponentFactory.setEnabledState(styleLabel, flag);
        ComponentFactory.setEnabledState(suffixLabel, flag);
    }

    @Override
    protected final void saveValues(Profile profile) {
        profile.cacheValid = enableBox.isSelected();
        // The selected radio index is stored, and loadValues later uses it to pick
        // choiceButtons[index].
        profile.normalStyleIndex = ComponentFactory.selectedIndex(choiceButtons);
        profile.normalStyle = ComponentFactory.textOf(valueField);
        profile.updateHtmlPrefix();
    }

    @Override
    protected final void loadValues(Profile profile) {
        enableBox.setSelected(profile.cacheValid);
        // normalStyleIndex must be 0 or 1, or this array access throws.
        choiceButtons[profile.normalStyleIndex].setSelected(true);
        valueField.setText(profile.normalStyle);
        // Swing's setSelected does not fire ActionEvents, so the enabled states are recomputed
        // here explicitly.
        updateEnabledState();
    }

    @Override
    public final boolean isModified(Profile profile) {
        Profile profile1 = ((AppHost) owner3.host).savedProfile;
        // A change in the enable flag or the chosen index counts as modified without reading the
        // text. Only when both match does changeDetector decide from the style text.
        boolean flag = true;
        if (profile1.cacheValid == profile.cacheValid && profile1.normalStyleIndex == profile.normalStyleIndex) {
            ChangeDetector changeDetector = AppConfig.changeDetector;
            flag = changeDetector.differs(profile1.normalStyle, profile.normalStyle);
        }
        // The result is cached in the inherited modified field as well as returned.
        modified = flag;
        return flag;
    }

    @Override
    public final void registerComponents() {
        idRegistry.register(header, 949);
        enablePanel.setTitle(948, 950);
        idRegistry.register(enableBox, 947, 950);
        optionsPanel.setTitle(946, 945);
        idRegistry.register(choiceButtons[0], 944, 943);
        idRegistry.register(choiceButtons[1], 942, 941);
        // valueField is registered with a literal string rather than a message id.
        idRegistry.register(valueField, "style");
    }

    @Override
    public final int getTitleId() {
        return 951;
    }

    @Override
    public final String[] getKeywords() {
        return LocalizedLabels.markerDifference;
    }

    @Override
    public final String toString() {
        return Messages.get(952);
    }

    @Override
    public final int getDescriptionId() {
        // This is the same id passed as the second argument for enablePanel and enableBox in
        // registerComponents.
        return 950;
    }
}
