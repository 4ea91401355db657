/*
 * Settings section that edits lineSpacing through a combo backed by a ComboModel and
 * highlightMatches through a check box. It is one of AdvancedPage's two sections. buildComponents
 * must run before the other methods, because they all use the fields it creates. onReset copies
 * settings into the controls, onPrepare copies the controls back into a settings object, and
 * handleEvent compares the held settings with a given object to set the changed flag.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

final class ComboCheckPage extends SectionPanel {
    private JLabel comboLabel;
    private JComboBox choiceCombo;
    private JCheckBox choiceCheck;
    private TitledPanel formPanel;
    private JEditorPane infoPane;
    private AdvancedPage owner;

    ComboCheckPage(AdvancedPage owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final void buildComponents() {
        comboLabel = new JLabel();
        // onPrepare stores the model's value field and onReset calls setValue, so the combo's list
        // index is never stored.
        choiceCombo = new JComboBox(new ComboModel(Configurable.levels, 10));
        // Both input controls report straight to owner.context.changeListener, so this page needs
        // no listener of its own.
        choiceCombo.addActionListener(owner.context.changeListener);
        choiceCombo.setOpaque(false);
        ComponentFactory.bindLabel(choiceCombo, comboLabel);
        choiceCheck = ComponentFactory.createCheckBox(owner.context.changeListener);
        CellConstraints cc = new CellConstraints();
        infoPane = ComponentFactory.createEditorPane(false, 0, 0);
        FormLayout formLayout = new FormLayout("p:g", "p");
        formPanel = new TitledPanel(formLayout);
        formPanel.add(infoPane, cc.xy(1, 1));
        // Four rows: the title in row 1, the label and combo in row 2, a 3dlu gap in row 3, and
        // the check box across all four columns in row 4.
        formLayout = new FormLayout("p, 4dlu, p, p:g", "p, p, 3dlu, p");
        panel.setLayout(formLayout);
        panel.add(titleLabel, cc.xyw(1, 1, 4));
        panel.add(comboLabel, cc.xy(1, 2));
        panel.add(choiceCombo, cc.xy(3, 2));
        panel.add(choiceCheck, cc.xyw(1, 4, 4));
        // When isHidden() returns false, rows 5 to 7 are appended: a 15dlu gap, the info panel in
        // row 6, and a 3dlu gap. The label, combo and check box are then disabled.
        if (!isHidden()) {
            formLayout.appendRow(RowSpec.decode("15dlu"));
            formLayout.appendRow(RowSpec.decode("p"));
            formLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(formPanel, cc.xyw(1, 6, 4));
            ComponentFactory.setEnabledState(comboLabel, false);
            ComponentFactory.setEnabledState(choiceCombo, false);
            ComponentFactory.setEnabledState(choiceCheck, false);
        }
     }

     @Override
     protected final void onPrepare(ProxySettings settings) {
         settings.lineSpacing = ((ComboModel) choiceCombo.getModel()).value;
         settings.highlightMatches = choiceCheck.isSelected();
     }

     @Override
     protected final void onReset(ProxySettings settings) {
         ((ComboModel) choiceCombo.getModel()).setValue(settings.lineSpacing);
         choiceCheck.setSelected(settings.highlightMatches);
     }

     @Override
     public final boolean handleEvent(ProxySettings settings) {
         // The result is false only when both lineSpacing and highlightMatches match. It is stored
         // in changed as well as returned.
         return changed = !(this.settings.lineSpacing == settings.lineSpacing
                 && this.settings.highlightMatches == settings.highlightMatches);
     }

     @Override
     public final void registerComponents() {
         localizer.register(titleLabel, 645);
         localizer.register(comboLabel, 644);
         localizer.register(choiceCheck, 663, 662);
         formPanel.setTitle(792, 792);
         localizer.register(infoPane, BasePanel.getStatusId());
     }

     @Override
     public final boolean isHidden() {
         return FeatureFlags.hidden;
     }

     @Override
     public final int getTitleId() {
         return 647;
     }

     @Override
     public final int getDescriptionId() {
         return 646;
     }
}
