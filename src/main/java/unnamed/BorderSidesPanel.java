/*
 * Settings sub-page with four parallel rows, each holding a checkbox, a two-item combo box, and a
 * style text field between style=" and " labels. The five component arrays share indexes 0 to 3
 * with profile.hostEnabled, hostMode and hostInputs. loadValues fills the widgets from a Profile
 * and saveValues writes them back before calling profile.resolveHosts. isModified compares against
 * the host's savedProfile row by row. Checkbox and combo actions recompute enabled states and
 * refresh the host.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class BorderSidesPanel extends SubPage implements ActionListener {
    private JCheckBox[] checkBoxes;
    private JComboBox[] comboBoxes;
    private JTextField[] valueFields;
    private JLabel[] prefixLabels;
    private JLabel[] suffixLabels;
    private DefaultSettingsPanel owner5;

    BorderSidesPanel(DefaultSettingsPanel owner) { super(owner); owner5 = owner; }

    @Override
    public final void actionPerformed(ActionEvent event) {
        updateEnabledState();
        owner5.host.refresh();
    }

    @Override
    public final void buildComponents() {
        checkBoxes = new JCheckBox[4];
        comboBoxes = new JComboBox[4];
        valueFields = new JTextField[4];
        prefixLabels = new JLabel[4];
        suffixLabels = new JLabel[4];
        // Every combo gets its own model with items 0 and 1, and across the four rows only the
        // last id of item 0 differs.
        comboBoxes[3] = new ChoiceTooltipComboBox(new ChoiceModel(0, new ChoiceItem[]{new ChoiceItem(0, 936, 932), new ChoiceItem(1, 935, 934)}));
        comboBoxes[2] = new ChoiceTooltipComboBox(new ChoiceModel(0, new ChoiceItem[]{new ChoiceItem(0, 936, 930), new ChoiceItem(1, 935, 934)}));
        comboBoxes[1] = new ChoiceTooltipComboBox(new ChoiceModel(0, new ChoiceItem[]{new ChoiceItem(0, 936, 928), new ChoiceItem(1, 935, 934)}));
        comboBoxes[0] = new ChoiceTooltipComboBox(new ChoiceModel(0, new ChoiceItem[]{new ChoiceItem(0, 936, 926), new ChoiceItem(1, 935, 934)}));
        // This post-decrement loop visits 3 down to 0. The combos must already exist here because
        // the loop attaches this as their listener.
        int i = 4;
        while (i-- > 0) {
            checkBoxes[i] = new JCheckBox();
            checkBoxes[i].addActionListener(this);
            checkBoxes[i].setOpaque(false);
            comboBoxes[i].addActionListener(this);
            comboBoxes[i].setOpaque(false);
            valueFields[i] = ComponentFactory.createTextField(owner5.host.textSource);
            prefixLabels[i] = new JLabel("style=\"");
            suffixLabels[i] = new JLabel("\"");
        }
        CellConstraints constraints = new CellConstraints();
        // The six columns are a 10dlu indent, the combo, a gap, the prefix label, a growing field
        // and the suffix label. The fifteen rows form four groups of checkbox row, 5dlu gap and
        // control row, with a 10dlu separator between groups.
        FormLayout layout = new FormLayout("10dlu, p, 5dlu, p, p:g, p", "p, 5dlu, p, 10dlu,p, 5dlu, p, 10dlu,p, 5dlu, p, 10dlu,p, 5dlu, p");
        JPanel panel;
        (panel = new JPanel(layout)).setOpaque(false);
        for (int i1 = 0; i1 < 4; i1++) {
            // Each row group starts at i1 * 4 + 1. For example, i1 = 2 gives checkbox row 9, and
            // i2 then becomes 11 for the combo, labels and field.
            int i2 = (i1 << 2) + 1;
            // The checkbox spans all six columns, so it sits above the indent and the controls.
            panel.add(checkBoxes[i1], constraints.xyw(1, i2, 6));
            i2 += 2;
            panel.add(comboBoxes[i1], constraints.xy(2, i2));
            panel.add(prefixLabels[i1], constraints.xy(4, i2));
            panel.add(valueFields[i1], constraints.xy(5, i2));
            panel.add(suffixLabels[i1], constraints.xy(6, i2));
        }
        layout = new FormLayout("p:g", "p, p");
        contentPanel.setLayout(layout);
        contentPanel.add(header, constraints.xy(1, 1));
        contentPanel.add(panel, constraints.xy(1, 2));
    }

    private void updateEnabledState() {
        int i = 4;
        while (i-- > 0) {
            boolean flag = checkBoxes[i].isSelected();
            ComponentFactory.setEnabledState(comboBoxes[i], flag);
            // The combo follows its checkbox alone, but the field and labels also need the combo
            // to be past item 0.
            if (flag) {
                flag = comboBoxes[i].getSelectedIndex() != 0;
            }
            ComponentFactory.setEnabledState(prefixLabels[i], flag);
            ComponentFactory.setEnabledState(suffixLabels[i], flag);
            ComponentFactory.setEnabledState(valueFields[i], flag);
        }
    }

    @Override
    protected final void saveValues(Profile profile) {
        int i = 4;
        while (i-- > 0) {
            profile.hostEnabled[i] = checkBoxes[i].isSelected();
            profile.hostMode[i] = comboBoxes[i].getSelectedIndex();
            profile.hostInputs[i] = ComponentFactory.textOf(valueFields[i]);
        }
        // resolveHosts runs once, after all four rows have been written into the profile.
        profile.resolveHosts();
    }

    @Override
    protected final void loadValues(Profile profile) {
        int i = 4;
        while (i-- > 0) {
            checkBoxes[i].setSelected(profile.hostEnabled[i]);
            comboBoxes[i].setSelectedIndex(profile.hostMode[i]);
            // The hostInputs entry for each of the four indexes is placed into its own field.
            valueFields[i].setText(profile.hostInputs[i]);
        }
        updateEnabledState();
    }

    @Override
    public final boolean isModified(Profile profile) {
        Profile profile1 = ((AppHost) owner5.host).savedProfile;
        modified = false;
        int i = 4;
        // Rows are scanned from 3 down to 0, stopping at the first differing row. For example, if
        // only row 1's text changed, rows 3 and 2 give false, row 1 gives true, and the loop
        // breaks.
        while (i-- > 0) {
            boolean flag;
            // A changed enabled flag or mode marks the row modified outright, and only when both
            // match does changeDetector compare the row's text.
            if (profile1.hostEnabled[i] == profile.hostEnabled[i] && profile1.hostMode[i] == profile.hostMode[i]) {
                ChangeDetector changeDetector = AppConfig.changeDetector;
                flag = changeDetector.differs(profile1.hostInputs[i], profile.hostInputs[i]);
            } else {
                flag = true;
            }
            // The field is overwritten on each pass, so it stays false only if all four rows
            // match.
            modified = flag;
            if (modified) {
                break;
            }
        }
        return modified;
    }

    @Override
    public final void registerComponents() {
        idRegistry.register(header, 937);
        // Only the checkboxes, header and fields are registered, and the combos carry their ids in
        // their ChoiceItems.
        idRegistry.register(checkBoxes[3], 933);
        idRegistry.register(checkBoxes[2], 931);
        idRegistry.register(checkBoxes[1], 929);
        idRegistry.register(checkBoxes[0], 927);
        idRegistry.register(valueFields[3], "style");
        idRegistry.register(valueFields[2], "style");
        idRegistry.register(valueFields[1], "style");
        idRegistry.register(valueFields[0], "style");
    }

    @Override
    public final int getTitleId() {
        return 939;
    }

    @Override
    public final String[] getKeywords() {
        return LocalizedLabels.markerSource;
    }

    @Override
    public final String toString() {
        return Messages.get(940);
    }

    @Override
    public final int getDescriptionId() {
        return 938;
    }
}
