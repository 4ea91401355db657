package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Takes over a cookie cell edit when its field loses the focus.
 */
final class CookieEditorFocusListener extends FocusAdapter {
    private final SetupFrame owner;

    CookieEditorFocusListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void focusLost(final FocusEvent e) {
        if (this.owner.headersTable.isEditing()) {
            this.owner.headersTable.getCellEditor().stopCellEditing();
        }
    }
}
