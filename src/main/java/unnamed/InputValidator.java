package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Checks a field of the site-update tool on every edit. validate sets error (null when the input
 * is good), value and hint; refresh then locks the tool's start button while any of its checked
 * fields holds an error (one bit of lockState per field).
 */
abstract class InputValidator implements DocumentListener {

    private final UpdatePanel panel;
    private final int slot;
    /** The checked field. */
    final JTextComponent component;
    /** The error text, or null. */
    String error;
    /** The checked value (when good). */
    String value;
    /** A hint about the expected input. */
    String hint;

    InputValidator(final UpdatePanel panel, final JTextComponent component, final int slot) {
        this.panel = panel;
        this.component = component;
        this.slot = slot;
    }

    /** Checks the field's text. */
    abstract void validate();

    /** Locks or unlocks the start button after a check. */
    final void refresh() {
        if (this.error == null) {
            this.panel.lockState &= ~(1 << this.slot);
        } else {
            this.panel.lockState |= 1 << this.slot;
        }
        // Only the start button: the first checks run while the panel's fields are still being made.
        SetupFrame.setComponentEnabled(this.panel.startButton, this.panel.lockState == 0 && !this.panel.currentEntry.locked);
    }

    /** The help text of the field: its error, else its hint. */
    String buildLabelText() {
        return this.error != null ? this.error : this.hint;
    }

    @Override
    public final void insertUpdate(final DocumentEvent event) {
        validate();
    }

    @Override
    public final void removeUpdate(final DocumentEvent event) {
        validate();
    }

    @Override
    public final void changedUpdate(final DocumentEvent event) {
        validate();
    }
}
