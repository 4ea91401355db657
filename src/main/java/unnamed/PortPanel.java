/*
 * A section that edits the single SSL port in ProxySettings.sslPort through one five-column text
 * field, with a hint box below it. When FeatureFlags.advancedProxy is set, a note box is added and
 * the label and field are shown disabled. isApplicable ties the section to
 * FeatureFlags.portSupported. onReset writes the port into the field, onPrepare reads it back, and
 * handleEvent compares it against the baseline.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class PortPanel extends SectionPanel implements Configurable {
    private JLabel portLabel;
    private JTextField portField;
    private TitledPanel portFieldWrapper;
    private JEditorPane hintEditor;
    private TitledPanel noteWrapper;
    private JEditorPane noteEditor;

    private ProxyPrefsDialog owner;

    PortPanel(ProxyPrefsDialog owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final void buildComponents() {
        // The document is built from this.current.sslPort, so the baseline settings must be set
        // before buildComponents runs.
        this.portField = ComponentFactory.createTextField(
                        new LengthLimitedDocument(this.current.sslPort), null,
                        5, this.owner.dialog.textFieldOptions);
        this.portLabel = ComponentFactory.createLabelFor((JComponent) this.portField);
        this.portLabel.setOpaque(false);

        this.hintEditor = ComponentFactory.createEditorPane(false, 0, 0);
        this.noteEditor = ComponentFactory.createEditorPane(false, 0, 0);

        CellConstraints constraints = new CellConstraints();
        FormLayout layout = new FormLayout("p:g", "p");
        this.portFieldWrapper = new TitledPanel(layout);
        this.portFieldWrapper.add(this.hintEditor, constraints.xy(1, 1));

        FormLayout evalLayout = new FormLayout("p:g", "p");
        this.noteWrapper = new TitledPanel(evalLayout);
        this.noteWrapper.add(this.noteEditor, constraints.xy(1, 1));

        // A natural-width label column, a 3dlu gap and a growing field column. The title spans all
        // three columns, row 3 is a 15dlu gap and row 4 holds the hint box.
        FormLayout portLayout = new FormLayout(
            "p, 3dlu, p:g", // columns
            "p, p, 15dlu, p");    // rows
        this.contentPanel.setLayout(portLayout);
        this.contentPanel.add(this.titleLabel, constraints.xyw(1, 1, 3));
        this.contentPanel.add(this.portLabel, constraints.xy(1, 2));
        this.contentPanel.add(this.portField, constraints.xy(3, 2));

        this.contentPanel.add(this.portFieldWrapper, constraints.xyw(1, 4, 3));

        // when advanced proxy is enabled we're going to show the
        // fields but we will disable them
        if (FeatureFlags.advancedProxy) {
            // Appends a gap row, row 6 for the note and a trailing 3dlu row; the rows must exist
            // before row 6 is used.
            portLayout.appendRow(RowSpec.decode("15dlu"));
            portLayout.appendRow(RowSpec.decode("p"));
            portLayout.appendRow(RowSpec.decode("3dlu"));

            this.contentPanel.add(this.noteWrapper, constraints.xyw( 1, 6, 3));

            // Non-opaque with the panel background so the disabled field blends into the panel.
            // The else branch keeps an editable field white.
            this.portField.setOpaque(false);
            this.portField.setBackground(AppContext.panelBackground);
            ComponentFactory.setEnabled(this.portLabel, false);
            ComponentFactory.setEnabled(this.portField, false);
        }
        else {
            this.portField.setBackground(Color.WHITE);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings current) {
        // 8888 is passed as the default that getIntValue may return in place of the field's
        // number.
        current.sslPort = ComponentFactory.getIntValue(this.portField, 8888);
    }

    @Override
    protected final void onReset(ProxySettings current) {
        ComponentFactory.setIntValue(this.portField, current.sslPort);
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // The section counts as changed only when the port differs from the baseline; the result
        // is also stored in this.changed.
        return this.changed = this.current.sslPort != current.sslPort;
    }

    @Override
    public final void registerComponents() {
        this.registry.register(this.titleLabel, 758);
        // The label and the field are registered with each other's ids in swapped order (757/756
        // and 756/757), pairing them.
        this.registry.register(this.portLabel, 757, 756);
        this.registry.register(this.portField, 756, 757);

        this.portFieldWrapper.setTitle(755, 755);
        this.registry.register(this.hintEditor, 764);

        this.noteWrapper.setTitle(792, 792);
        this.registry.register(this.noteEditor, BasePanel.getStatusId());
    }

    @Override
    public final boolean isApplicable() {
        return FeatureFlags.portSupported;
    }

    @Override
    public final int getTitleId() {
        return 760;
    }

    @Override
    public final String toString() {
        return Messages.get(761);
    }

    @Override
    public final int getSectionId() {
        return 759;
    }

    @Override
    public final String[] getHelpKeys() {
        // The help keys follow FeatureFlags.alternateLabels, so the same section can point at two
        // different help topics.
        return FeatureFlags.alternateLabels ? LocalizedLabels.secureScheme : LocalizedLabels.proxyServer;
    }
}
