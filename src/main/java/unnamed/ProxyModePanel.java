/*
 * A section with two stacked radio buttons that choose ProxySettings.languageIndex, and a titled
 * note box below them. onReset selects the button matching the stored index. onPrepare stores the
 * selected index back, and handleEvent compares it with the baseline. The button labels come from
 * the dialog's modeLabels, and their ids are registered later.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Section panel with two mode radio buttons and a note below them.
 */
final class ProxyModePanel extends SectionPanel {
    private JRadioButton[] modeButtons;
    private TitledPanel noteWrapper;
    private JEditorPane noteEditor;

    private ProxyPrefsDialog owner;

    ProxyModePanel(ProxyPrefsDialog owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Builds the radio buttons and the note area.
     */
    @Override
    public final void buildComponents() {
        this.modeButtons = ComponentFactory.createRadioButtons(2,
                        this.owner.dialog.modeLabels);

        this.noteEditor = ComponentFactory.createEditorPane(false, 0, 0);

        CellConstraints constraints = new CellConstraints();
        // A single natural-width column stacks the two buttons with a 3dlu gap.
        FormLayout modeLayout = new FormLayout(
            "p", // columns
            "p, 3dlu, p");         // rows
        JPanel modePanel = new JPanel(modeLayout);
        modePanel.setOpaque(false);
        modePanel.add(this.modeButtons[0], constraints.xy(1, 1));
        modePanel.add(this.modeButtons[1], constraints.xy(1, 3));

        FormLayout evalLayout = new FormLayout("p:g", "p");
        this.noteWrapper = new TitledPanel(evalLayout);
        this.noteWrapper.add(this.noteEditor, constraints.xy(1, 1));

        // Row 1 is the title, row 2 the buttons, row 3 a 15dlu gap and row 4 the note.
        FormLayout langLayout = new FormLayout("p", "p, p, 15dlu, p");         // rows
        this.contentPanel.setLayout(langLayout);
        this.contentPanel.add(this.titleLabel, constraints.xy(1, 1));
        this.contentPanel.add(modePanel, constraints.xy(1, 2));
        this.contentPanel.add(this.noteWrapper, constraints.xy(1, 4));
    }

    @Override
    protected final void onPrepare(ProxySettings current) {
        current.languageIndex = ComponentFactory.getSelectedIndex(this.modeButtons);
    }

    @Override
    protected final void onReset(ProxySettings current) {
        // languageIndex must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        this.modeButtons[current.languageIndex].setSelected(true);
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // The section counts as changed only when the selected index differs from the baseline;
        // the result is also stored in this.changed.
        return this.changed = this.current.languageIndex != current.languageIndex;
    }

    @Override
    public final void registerComponents() {
        this.registry.register(this.titleLabel, 724);
        this.registry.register(this.modeButtons[0], 721);
        this.registry.register(this.modeButtons[1], 722);

        this.noteWrapper.setTitle(755,  755);
        this.registry.register(this.noteEditor, 723);
    }

    @Override
    public final int getTitleId() {
        return 726;
    }

    @Override
    public final int getSectionId() {
        return 725;
    }

    @Override
    public final String[] getHelpKeys() {
        return LocalizedLabels.language;
    }
}
