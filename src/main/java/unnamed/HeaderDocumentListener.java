package unnamed;

import javax.swing.JTextField;

/**
 * Keeps the help text of the report name field showing the name the pattern gives now.
 */
final class HeaderDocumentListener extends TextChangeListener {
    private final SetupFrame owner;
    private final JTextField field;

    HeaderDocumentListener(final SetupFrame owner, final JTextField field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    final void textChanged() {
        if (this.owner.initialized && this.field.hasFocus()) {
            this.owner.updateHelp(this.field);
        }
    }
}
