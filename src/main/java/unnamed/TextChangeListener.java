package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener with one method for every kind of change.
 */
abstract class TextChangeListener implements DocumentListener {

    abstract void textChanged();

    @Override
    public final void insertUpdate(final DocumentEvent e) {
        this.textChanged();
    }

    @Override
    public final void removeUpdate(final DocumentEvent e) {
        this.textChanged();
    }

    @Override
    public final void changedUpdate(final DocumentEvent e) {
        this.textChanged();
    }
}
