/*
 * One of ModesPage's three sections. onReset fills the controls, first forcing autoUpdate when
 * feature 8 is on, onPrepare writes them back, and handleEvent sets changed when either field
 * differs. actionPerformed re-applies the radio buttons' enabled state and then refreshes
 * owner.context. The radio buttons report to owner.context.changeListener themselves.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Section for autoUpdate and updateFrequency. The check box reports to this page, so the two radio
 * buttons can follow it.
 */
final class RadioOptionsPage extends SectionPanel
implements Configurable, ActionListener {
    private JCheckBox enableCheck;
    private JRadioButton [] radioButtons;
    private TitledPanel radioPanel;
    private JEditorPane infoPane;
    private ModesPage owner;

    RadioOptionsPage(ModesPage owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Only enableCheck registers this page, so this runs only when the check box is clicked.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        updateEnablement();
        owner.context.refresh();
    }

    @Override
    public final void buildComponents() {
        enableCheck = ComponentFactory.createCheckBox(this);
        // Two buttons. updateFrequency holds the index of the selected one, 0 or 1.
        radioButtons = ComponentFactory.createRadioButtons(2, owner.context.changeListener);
        CellConstraints cc = new CellConstraints();
        infoPane = ComponentFactory.createEditorPane(false, 0, 0);
        FormLayout formLayout = new FormLayout("p:g", "p");
        radioPanel = new TitledPanel(formLayout);
        radioPanel.add(infoPane, cc.xy(1, 1));
        // The two radio buttons sit in their own nested panel, in rows 1 and 3 with a 3dlu gap, so
        // they can be placed as one unit.
        formLayout = new FormLayout("p", "p, 3dlu,p");
        JPanel tmpPanel = new JPanel(formLayout);
        tmpPanel.setOpaque(false);
        tmpPanel.add(radioButtons[0], cc.xy(1, 1));
        tmpPanel.add(radioButtons[1], cc.xy(1, 3));
        // The 10dlu first column indents the nested radio panel, placed in column 2 of row 4,
        // under the title and check box, which span both columns.
        formLayout = new FormLayout("10dlu, p:g", "p, p, 3dlu, p");
        panel.setLayout(formLayout);
        panel.add(titleLabel, cc.xyw(1, 1, 2));
        panel.add(enableCheck, cc.xyw(1, 2, 2));
        panel.add(tmpPanel, cc.xy(2, 4));
        // In read-only mode, rows 5 to 7 are appended, the info panel goes in row 6, and the check
        // box and both radio buttons are disabled.
        if (FeatureFlags.readOnly) {
            formLayout.appendRow(RowSpec.decode("15dlu"));
            formLayout.appendRow(RowSpec.decode("p"));
            formLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(radioPanel, cc.xyw(1, 6, 2));
            ComponentFactory.setEnabledState(enableCheck, false);
            ComponentFactory.setEnabledState(radioButtons[0], false);
            ComponentFactory.setEnabledState(radioButtons[1], false);
        }
    }

    private void updateEnablement() {
        // When FeatureFlags.linkedControls is off, this does nothing, and the radios keep whatever
        // enabled state they already had.
        if (FeatureFlags.linkedControls) {
            boolean checked = enableCheck.isSelected();
            ComponentFactory.setEnabledState(radioButtons[0], checked);
            ComponentFactory.setEnabledState(radioButtons[1], checked);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings settings) {
        settings.autoUpdate = enableCheck.isSelected();
        settings.updateFrequency = ComponentFactory.getSelectedIndex(radioButtons);
    }

    @Override
    protected final void onReset(ProxySettings settings) {
        // With feature 8 on, autoUpdate is forced to true in the passed settings object itself.
        // This happens before the check box is set, so the box shows the forced value and is then
        // locked.
        if (FeatureFlags.isEnabled(8)) {
            settings.autoUpdate = true;
            ComponentFactory.setEnabledState(enableCheck, false);
        }
        enableCheck.setSelected(settings.autoUpdate);
        // updateFrequency must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
        radioButtons[settings.updateFrequency].setSelected(true);
        // Runs after the check box and radio have been set, because setSelected fires no
        // ActionEvent and actionPerformed would not otherwise run.
        updateEnablement();
    }

    @Override
    public final boolean handleEvent(ProxySettings settings) {
        // The result is false only when both autoUpdate and updateFrequency match the held
        // settings.
        return changed = !(this.settings.autoUpdate == settings.autoUpdate
                && this.settings.updateFrequency == settings.updateFrequency);
    }

    @Override
    public final void registerComponents() {
        localizer.register(titleLabel, 616);
        localizer.register(enableCheck, 617);
        localizer.register(radioButtons[0], 615);
        localizer.register(radioButtons[1], 614);
        radioPanel.setTitle(792, 792);
        localizer.register(infoPane, BasePanel.getStatusId());
    }

    @Override
    public final int getTitleId() {
        return 617;
    }

    @Override
    public final int getDescriptionId() {
        return 616;
    }
}
