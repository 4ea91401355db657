package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Fits the cookie columns to their content after each change.
 */
final class CookieModelListener implements TableModelListener {
    private final SetupFrame owner;

    CookieModelListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void tableChanged(final TableModelEvent e) {
        SetupFrame.resizeCookieColumns(this.owner.headersTable);
    }
}
