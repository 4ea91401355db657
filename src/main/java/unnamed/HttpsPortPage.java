/*
 * A wizard page that collects a secure port number in a length-limited text field, laid out under
 * a help pane. Each document edit and each showing of the page re-checks whether the field holds
 * text. Only when that result changes does the page ask the wizard to refresh its buttons. Moving
 * on parses the field, stores the port in the shared palette, saves the palette and returns the
 * next page id.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class HttpsPortPage extends BasePanel implements AppWindow {

    private JEditorPane notes = new HelpPane();
    private JLabel portLabel;
    private JTextField portField;
    /**
     * Cached result of the last check, compared in onChanged so that button refreshes happen only
     * when it changes.
     */
    private boolean portValid;

    HttpsPortPage(MainWindow2 wizard) {
        super(wizard);

        PageDocumentListener listener = new PageDocumentListener(this);
        portField = ComponentFactory.createTextField(new LengthLimitedDocument(palette.sslPort), null, 5);
        portField.getDocument().addDocumentListener(listener);
        portLabel = ComponentFactory.createLabel((JComponent)portField);

        this.wizard.bindAccessibleParent(notes);
        setAccessibleParent2(portLabel, notes);
        setAccessibleParent2(portField, notes);

        CellConstraints constraints = new CellConstraints();
        setLayout(new FormLayout("p, 3dlu, p:g", "p, 15dlu, p"));

        add(notes, constraints.xyw(1, 1, 3));
        add(portLabel, constraints.xy(1, 3));
        add(portField, constraints.xy(3, 3));
    }

    @Override
    public final void onShow() {
        // Re-checks on each show so that the cached flag matches the field's current text before
        // focus lands there.
        onChanged();
        portField.grabFocus();
    }

    @Override
    public final int getPageIndex() {
        return 25;
    }

    @Override
    public final boolean isComplete() {
        return portValid;
    }

    @Override
    public final int getNextPageId() {
        // falls back to port 8888 when the field cannot be parsed
        palette.sslPort = ((LengthLimitedDocument)portField.getDocument()).getValue(8888);

        // The parsed port is written to the palette before saving, so the store writes the new
        // value; unparsable text saves 8888.
        OptionStore store = new OptionStore();
        store.save(palette);

        return 24;
    }

    @Override
    public final void onChanged() {
        boolean valid;
        // Here valid is true when the field yields non-null text, and the block runs only when
        // that differs from portValid.
        if ((valid = ComponentFactory.textOrNull(portField) != null) != portValid) {
            portValid = valid;
            wizard.updateButtonStates();
        }
    }

    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 760);
        messages.setLabel(notes, 758);
        messages.setLabel(portLabel, 762);
        messages.setLabelWidth(portField, -1, 762);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][] {
            LocalizedLabels.option,
            LocalizedLabels.secureScheme
        };
    }
}
