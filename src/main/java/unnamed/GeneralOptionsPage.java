/*
 * Settings section that edits five values. Two booleans come from check boxes, two indices from
 * option combos listed in descending order, and hitsPerPage from a length-limited text field.
 * onReset fills the controls from settings, onPrepare writes them back, and handleEvent compares
 * all five values against the held settings. Most controls report to owner.context, but the mode
 * combo reports to this page. The page then re-evaluates whether the value field may be enabled
 * and refreshes the context.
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
import javax.swing.JTextField;

/**
 * Settings section for showDates, subdirectories, sortIndex, viewIndex and hitsPerPage. It also listens
 * to the mode combo, so the value field's enabled state can follow the chosen mode.
 */
final class GeneralOptionsPage extends SectionPanel
implements ActionListener {
    private JCheckBox enableBox;
    private JCheckBox mergeBox;
    private JLabel levelLabel;
    private JComboBox levelCombo;
    private JLabel modeLabel;
    private JComboBox modeCombo;
    private JLabel valueLabel;
    private JTextField valueField;
    private TitledPanel formPanel;
    private JEditorPane infoPane;
    /**
     * Entries run from value 3 down to value 0, so list index = 3 - value. onReset depends on this
     * order: viewIndex 1 selects index 2.
     */
    private ChoiceOption [] modeOptions = {
        new IndexedChoiceOption(3, 660),
        new IndexedChoiceOption(2, 659),
        new IndexedChoiceOption(1, 658),
        new IndexedChoiceOption(0, 657)
    };
    /**
     * Same descending order as modeOptions, so sortIndex 0 maps to the last entry, index 3.
     */
    private ChoiceOption [] levelOptions = {
        new IndexedChoiceOption(3, 64),
        new IndexedChoiceOption(2, 68),
        new IndexedChoiceOption(1, 63),
        new IndexedChoiceOption(0, 65)
    };
    /**
     * Kept as the concrete owner type so that buildComponents and actionPerformed can reach
     * owner.context.
     */
    private TabbedSettingsPanel owner;
    GeneralOptionsPage(TabbedSettingsPanel owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Only modeCombo registers this page as a listener, so this runs only on mode changes. The
     * value field's enabled state is updated before the context refresh.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        updateEnablement();
        owner.context.refresh();
    }

    @Override
    public final void buildComponents() {
        enableBox = ComponentFactory.createCheckBox(owner.context.changeListener);
        mergeBox = ComponentFactory.createCheckBox(owner.context.changeListener);
        levelLabel = new JLabel();
        // The combo holds the ChoiceOption objects themselves, so getSelectedItem returns an
        // option and its value field can be read directly.
        levelCombo = new JComboBox(levelOptions);
        levelCombo.addActionListener(owner.context.changeListener);
        levelCombo.setOpaque(false);
        ComponentFactory.bindLabel(levelCombo, levelLabel);
        modeLabel = new JLabel();
        modeCombo = new JComboBox(modeOptions);
        // Unlike the other controls, which report to changeListener, this combo reports to this
        // page so that actionPerformed can sync the value controls.
        modeCombo.addActionListener(this);
        modeCombo.setOpaque(false);
        ComponentFactory.bindLabel(modeCombo, modeLabel);
        valueLabel = new JLabel();
        // The document is built with a limit of 50, and onPrepare passes the same 50 to getValue
        // when reading the field back.
        valueField = ComponentFactory.createTextField(new LengthLimitedDocument(50),
                null, 10, owner.context.inputListener);
        CellConstraints cc = new CellConstraints();
        infoPane = ComponentFactory.createEditorPane(false, 0, 0);
        FormLayout formLayout = new FormLayout("p:g", "p");
        formPanel = new TitledPanel(formLayout);
        formPanel.add(infoPane, cc.xy(1, 1));
        // Ten rows: the title in row 1, then the check boxes in rows 2 and 4, and the level, mode
        // and value rows in rows 6, 8 and 10, with 3dlu gaps between them.
        formLayout = new FormLayout("p, 2dlu, p, p:g", "p, p, 3dlu, p, 3dlu, p, 3dlu, p, 3dlu, p");
        panel.setLayout(formLayout);
        panel.add(titleLabel, cc.xyw(1, 1, 4));
        panel.add(enableBox, cc.xyw(1, 2, 4));
        panel.add(mergeBox, cc.xyw(1, 4, 4));
        panel.add(levelLabel, cc.xy(1, 6, "r,c"));
        panel.add(levelCombo, cc.xy(3, 6));
        panel.add(modeLabel, cc.xy(1, 8, "r,c"));
        panel.add(modeCombo, cc.xy(3, 8));
        panel.add(valueLabel, cc.xy(1, 10, "r,c"));
        panel.add(valueField, cc.xy(3, 10));
        // In read-only mode, rows 11 to 13 are appended and the info panel goes in row 12. The
        // enable box and the mode and value controls are then disabled.
        if (FeatureFlags.readOnly) {
            formLayout.appendRow(RowSpec.decode("15dlu"));
            formLayout.appendRow(RowSpec.decode("p"));
            formLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(formPanel, cc.xyw(1, 12, 4));
            ComponentFactory.setEnabledState(enableBox, false);
            ComponentFactory.setEnabledState(modeLabel, false);
            ComponentFactory.setEnabledState(modeCombo, false);
            ComponentFactory.setEnabledState(valueLabel, false);
            ComponentFactory.setEnabledState(valueField, false);
        }
    }

    private void updateEnablement() {
        if (FeatureFlags.linkedControls) {
            // The value label and field are enabled unless the selected mode option has value 3,
            // which is the first list entry. For example, choosing the value 2 entry enables them.
            boolean validMode = !((ChoiceOption) modeCombo.getSelectedItem()).hasValue(3);
            ComponentFactory.setEnabledState(valueLabel, validMode);
            ComponentFactory.setEnabledState(valueField, validMode);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings settings) {
        settings.showDates = enableBox.isSelected();
        settings.subdirectories = mergeBox.isSelected();
        // Stores the option's value, not its list index. Because the options descend, index 0
        // yields 3 and index 3 yields 0.
        settings.sortIndex = ((ChoiceOption) levelCombo.getSelectedItem()).value;
        settings.viewIndex = ((ChoiceOption) modeCombo.getSelectedItem()).value;
        settings.setHitsPerPage(((LengthLimitedDocument) valueField.getDocument()).getValue(
                50));
    }

    @Override
    protected final void onReset(ProxySettings settings) {
        enableBox.setSelected(settings.showDates);
        mergeBox.setSelected(settings.subdirectories);
        // This reverses onPrepare's mapping. For example, sortIndex 2 selects index 1, the option
        // whose value is 2.
        levelCombo.setSelectedIndex(3 - settings.sortIndex);
        modeCombo.setSelectedIndex(3 - settings.viewIndex);
        ((LengthLimitedDocument) valueField.getDocument()).setValue(settings.hitsPerPage);
        // Called after both combos and the field are set, so the value controls' enabled state
        // matches the restored mode.
        updateEnablement();
    }

    @Override
    public final boolean handleEvent(ProxySettings settings) {
        // Any single differing field makes the result true. Only a match on all five leaves
        // changed false.
        return this.changed = !(this.settings.showDates == settings.showDates
                && this.settings.sortIndex == settings.sortIndex
                && this.settings.subdirectories == settings.subdirectories
                && this.settings.viewIndex == settings.viewIndex
                && this.settings.hitsPerPage == settings.hitsPerPage);
    }

    @Override
    public final void registerComponents() {
        // Unlike the other labels, the title label is registered with a formatted string rather
        // than a message id. The string is built from a resolved url and settings.shortDomain.
        localizer.register(titleLabel, Messages.format(667, new String[]
            {settings.resolveUrl(LocalizedLabels.navigationItem,
                    LocalizedLabels.directory), settings.shortDomain}), null);
        localizer.register(enableBox, 679, 678);
        localizer.register(mergeBox, 663, 662);
        localizer.register(levelLabel, 664);
        localizer.register(modeLabel, 661);
        localizer.register(valueLabel, 666, 665);
        localizer.register(valueField, -1, 666);
        formPanel.setTitle(792, 792);
        localizer.register(infoPane, BasePanel.getStatusId());
    }

    @Override
    public final int getTitleId() {
        return 669;
    }

    @Override
    public final int getDescriptionId() {
        return 668;
    }

    @Override
    public final String[] getLabelKeys() {
        return LocalizedLabels.navigationDirectory;
    }
}
